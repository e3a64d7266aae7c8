package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

/*
 * This class received and parsed all reqeusts.
 * Provide route information for us.
 */
public class IndexJaxrsServletForJersey extends JaxrsServletForJersey {

	/**
	 * Same value as FetchLicInfoJaxrsServletForJersey.
	 */
	private static final long serialVersionUID = -232445206939797252L;

	@Override
	protected String getJaxrsApplicationName() {
		// Must match the fully qualified name of IndexJaxrsApplication.
		return "com.torrerio.server.host.webapp.IndexJaxrsApplication";
	}
}
