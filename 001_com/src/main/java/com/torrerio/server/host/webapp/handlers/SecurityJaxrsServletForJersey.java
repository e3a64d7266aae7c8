/*
 * A Jersey servlet whose JAX-RS application is SecurityJaxrsApplication, named by its canonical
 * class name.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.rest.JaxrsServletForJersey;

public class SecurityJaxrsServletForJersey extends JaxrsServletForJersey {

	private static final long serialVersionUID = -1629429893999251335L;

	protected String getJaxrsApplicationName() {
		return SecurityJaxrsApplication.class.getCanonicalName();
	}

}
