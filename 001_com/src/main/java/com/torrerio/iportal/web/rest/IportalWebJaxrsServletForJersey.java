/*
 * Jersey servlet subclass whose only addition is naming IportalWebJaxrsApplication, by fully
 * qualified string, as the application for its base class.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.services.rest.JaxrsServletForJersey;

public class IportalWebJaxrsServletForJersey extends JaxrsServletForJersey{
	private static final long serialVersionUID = 20140516151030L;

	public IportalWebJaxrsServletForJersey() {
		super();
	}
	
	@Override
	protected String getJaxrsApplicationName() {
		return "com.torrerio.iportal.web.rest.IportalWebJaxrsApplication";
	}
}
