/*
 * Jersey servlet that selects the setup check application by returning its class name to the base
 * servlet.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

public class SetupCheckJaxrsServletForJersey extends JaxrsServletForJersey {
    private static final long serialVersionUID = -232445206939797252L;

    @Override
    protected String getJaxrsApplicationName() {
        return SetupCheckJaxrsApplication.class.getName();
    }
}
