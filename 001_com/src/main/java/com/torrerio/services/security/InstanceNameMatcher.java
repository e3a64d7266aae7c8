/*
 * Fills the {instanceName} placeholder in a permission template with the first two path segments
 * that follow the context path plus /services/.
 */
package com.torrerio.services.security;

import javax.servlet.http.HttpServletRequest;

public class InstanceNameMatcher implements PermissionMatcher {

	public static final String INSTANCE_TEMPLATENAME = "{instanceName}";

	private static final String SERVICES_PATH = "/services";

	@Override
	public String matchAndReplace(HttpServletRequest request, String permissionTemmplate) {

		String result = permissionTemmplate;
		// 取 /services/ 之后的前两段路径作为实例名，例如 /services/a/b/c 提取到的是 a/b
		String servicesPrefix = request.getContextPath() + SERVICES_PATH + "/";
		String[] split = request.getRequestURI().substring(servicesPrefix.length()).split("/");
		// With fewer than two segments, e.g. /app/services/rivers, the template is returned with
		// the placeholder still in it.
		if (split.length < 2)
			return result;

		// String.replace substitutes every occurrence of the placeholder, not just the first.
		return result.replace(INSTANCE_TEMPLATENAME, split[0] + "/" + split[1]);
	}

}
