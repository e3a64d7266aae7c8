/*
 * Jersey servlet whose only specialization is returning the SetupPageJaxrsApplication class name
 * as its JAX-RS application name.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

public class SetupPageJaxrsServletForJersey extends JaxrsServletForJersey {

    private static final long serialVersionUID = -232445206939797252L;

    @Override
    protected String getJaxrsApplicationName() {
	return "com.torrerio.server.host.webapp.SetupPageJaxrsApplication";
    }
}
