package com.torrerio.services.rest.util;

import com.torrerio.services.InterfaceContext;

import javax.servlet.ServletContext;

/**
 * HTTP helpers of the REST interfaces.
 */
public class HttpUtil {

    private HttpUtil() {
    }

    /**
     * The interface context that the servlet of that name keeps in the servlet context, or null.
     */
    public static InterfaceContext getInterfaceContext(String servletName, ServletContext servletContext) {
        if (servletName == null || servletContext == null) {
            return null;
        }
        Object context = servletContext.getAttribute(servletName + "InterfaceContext");
        return context instanceof InterfaceContext ? (InterfaceContext) context : null;
    }
}
