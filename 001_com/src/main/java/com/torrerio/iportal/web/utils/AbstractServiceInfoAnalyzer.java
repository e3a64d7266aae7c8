/*
 * Base for ServiceInfoAnalyzer implementations that keeps the constructor's link page, rejecting a
 * null or empty one with an HttpException of status 400.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.services.rest.HttpException;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractServiceInfoAnalyzer implements ServiceInfoAnalyzer {
    protected String linkPage = null;

    public AbstractServiceInfoAnalyzer(String linkPage){
        if(StringUtils.isEmpty(linkPage)){
            throw new HttpException(400,"illegal linkPage");
        }
        this.linkPage = linkPage;
    }
}
