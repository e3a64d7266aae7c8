/*
 * Answers GET requests on any path under its mount, nested ones such as a/b/c included, with the
 * licence details from LicenseTool; the injected request is not read.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.LicenseInfo;
import com.torrerio.services.util.LicenseTool;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Path("/")
public class FetchLicInfoResource {

	@GET
	@Path("{url:(.*/)*.*}")
	public LicenseInfo getLicInfo(@Context HttpServletRequest req) {
		return LicenseTool.getLicenseInfo();
	}
}
