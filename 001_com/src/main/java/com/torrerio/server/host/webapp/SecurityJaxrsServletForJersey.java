/*
 * Jersey servlet that selects SecurityJaxrsApplication by its fully qualified name.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

public class SecurityJaxrsServletForJersey extends JaxrsServletForJersey {

	private static final long serialVersionUID = -1629429893999251335L;

	@Override
	protected String getJaxrsApplicationName() {
		// This must match the application's package and class name, or the lookup breaks.
		return "com.torrerio.server.host.webapp.SecurityJaxrsApplication";
	}

}
