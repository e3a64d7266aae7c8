package com.torrerio.server.host.webapp;

import com.torrerio.services.rest.JaxrsServletForJersey;

/*
 * This class received and parsed all reqeusts.
 * Provide route information for us.
 */
public class FetchLicInfoJaxrsServletForJersey extends JaxrsServletForJersey{

	/**
	 * Same value as IndexJaxrsServletForJersey.
	 */
	private static final long serialVersionUID = -232445206939797252L;

	@Override
	protected String getJaxrsApplicationName() {
		// Must match the fully qualified name of FetchLicInfoJaxrsApplication, since it is looked
		// up by this string.
		return "com.torrerio.server.host.webapp.FetchLicInfoJaxrsApplication";
	}
}
