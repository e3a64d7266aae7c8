/*
 * Points the Jersey servlet at MobileLicenseJaxrsApplication by its fully qualified class name.
 */
package com.torrerio.services.licenses;

import com.torrerio.services.rest.JaxrsServletForJersey;

public class MobileLicenseJaxrsServletForJersey extends JaxrsServletForJersey {
	private static final long serialVersionUID = -232445206939797252L;

	@Override
	protected String getJaxrsApplicationName() {
		// This is a plain string that the compiler does not check, so renaming or moving the
		// application class needs a matching change here.
		return "com.torrerio.services.licenses.MobileLicenseJaxrsApplication";
	}
}
