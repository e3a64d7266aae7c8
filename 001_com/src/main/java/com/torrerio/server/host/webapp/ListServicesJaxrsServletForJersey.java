/*
 * Servlet that boots the service-listing JAX-RS application by naming its class to the
 * Jersey-based base servlet.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

/**
 * 列出实例所有服务
 *
 */
public class ListServicesJaxrsServletForJersey extends JaxrsServletForJersey {

    private static final long serialVersionUID = -232445206939797252L;

    public ListServicesJaxrsServletForJersey() {
        super();
    }

    @Override
    protected String getJaxrsApplicationName() {
        // Must stay in step with the real package and name of ListServicesJaxrsApplication, since
        // it is given here as a string.
        return "com.torrerio.server.host.webapp.ListServicesJaxrsApplication";
    }
}
