/*
 * Creates profile managers for pac4j on Shiro: each call returns a new ShiroProfileManager bound
 * to the given web context.
 */
package com.torrerio.services.security;

import io.buji.pac4j.profile.ShiroProfileManager;

import java.util.function.Function;

import org.pac4j.core.context.WebContext;

public class ShiroProfileManagerFactory implements Function<WebContext, ShiroProfileManager> {

    @Override
    public ShiroProfileManager apply(WebContext webContext) {
        return new ShiroProfileManager(webContext);
    }

}
