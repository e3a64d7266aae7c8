/*
 * Accepts any BuiltInToken without comparing credentials, because such tokens carry an empty
 * password; every other token goes through the normal PasswordMatcher comparison.
 */
package com.torrerio.services.security;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.credential.PasswordMatcher;

/**
 * 凭证匹配器，支持BuiltInToken
 */
public class BuiltInTokenSupportedPasswordMatcher extends PasswordMatcher {
    @Override
    public boolean doCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) {
        if (token instanceof BuiltInToken) {
            return true;
        }
        return super.doCredentialsMatch(token, info);
    }
}
