package com.torrerio.iserver.service.remotepublish.web.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

/**
 * 发布工具前置的服务
 */
public class PublisherJaxrsServletForJersey extends JaxrsServletForJersey {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getJaxrsApplicationName() {
        // This must match the package and class name exactly, spelling included, because the
        // application is named by text and not by a class reference.
        return "com.torrerio.iserver.service.remotepublish.web.rest.PublisheJaxrsApplication";
    }
}
