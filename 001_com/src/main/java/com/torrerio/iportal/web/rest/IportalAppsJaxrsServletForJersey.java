/*
 * Jersey servlet subclass whose only addition is the fully qualified name, given as a string, of
 * the JAX-RS application it reports to its base class.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

public class IportalAppsJaxrsServletForJersey extends JaxrsServletForJersey {

	private static final long serialVersionUID = 201406091006L;

	public IportalAppsJaxrsServletForJersey() {
		super();
	}

	@Override
	protected String getJaxrsApplicationName() {
		return "com.torrerio.iportal.apps.rest.IportalAppsJaxrsApplication";
	}
}
