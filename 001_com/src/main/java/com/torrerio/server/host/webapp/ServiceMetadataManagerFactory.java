/*
 * Loads a Spring XML context from the classpath once, when the class is initialised, and hands out
 * the manager bean defined in it. Every failure path returns null rather than throwing.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.api.ServiceMetadataManager;

import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServiceMetadataManagerFactory {
    private static final String CONFIG_LOCATION = "com/torrerio/server/host/webapp/serviceMetadataManager.xml";
    private static final String DEFAULT_BEAN_NAME = "defaultServiceMetadataManager";
    private static ClassPathXmlApplicationContext context = null;

    static {
        try {
            context = new ClassPathXmlApplicationContext(CONFIG_LOCATION);
        } catch (BeansException e) {
            // ignore
        }
    }

    public static ServiceMetadataManager getInstance() {
        if (context == null) {
            return null;
        }

        if (!context.containsBean(DEFAULT_BEAN_NAME)) {
            return null;
        }

        Object serviceMetadataManager = context.getBean(DEFAULT_BEAN_NAME);
        // Guards against a bean with the expected name but a different type, which would otherwise
        // make the cast below fail.
        if (!(serviceMetadataManager instanceof ServiceMetadataManager)) {
            return null;
        }

        return (ServiceMetadataManager) serviceMetadataManager;
    }
}
