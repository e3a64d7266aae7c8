/*
 * Checks the permission strings mapped to a path, where one entry may join alternatives with " or
 * ". All entries must pass, but within an entry a single alternative is enough. Each single
 * permission is checked by the inherited filter. Before any of that, HTML requests under /manager
 * from subjects holding denied:webmanager are refused.
 */
package com.torrerio.services.security;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;

public class ParsePermissionFilter extends ParsePermissionFromRequestFilter {
	private static final String OR_SEPARATOR = " or ";

	@Override
	public boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws IOException {
		boolean isHttp = request instanceof HttpServletRequest;
		boolean isHttpResponse = response instanceof HttpServletResponse;
		if (!(isHttp && isHttpResponse)) {
			return false;
		}
		// 禁止用户登录到页面
		String pathInfo = (String) request.getAttribute("com.torrerio.server.host.webapp.request.path");
		// For HTML requests the path attribute must be set, because startsWith is called on it
		// without a null check.
		if (isHtml((HttpServletRequest) request) && pathInfo.startsWith("/manager")) {
			Subject subject = getSubject(request, response);
			if (subject.isPermitted("denied:webmanager")) {
				return false;
			}
		}
		String[] permsArray = (String[]) mappedValue;
		// A missing or empty permission list allows the request.
		if (permsArray == null || permsArray.length == 0) {
			return true;
		}
		boolean allowed = false;
		for (String pers : permsArray) {
			// For ["a:read or b:read", "c:write"], the first entry passes if either a:read or
			// b:read passes, and c:write must then pass too. The split matches only " or " with a
			// space on each side.
			if (pers.contains(OR_SEPARATOR)) {
				String[] perOrArray = pers.split(OR_SEPARATOR);
				boolean per = false;
				for (String perOr : perOrArray) {
					String[] perOrArray1 = { perOr };
					per = super.isAccessAllowed(request, response, perOrArray1);
					if (per) {
						break;
					}
				}
				allowed = per;
			} else {
				String[] permArray = { pers };
				allowed = super.isAccessAllowed(request, response, permArray);
			}
			// The first failing entry ends the loop, and the request is denied.
			if (!allowed) {
				break;
			}
		}
		return allowed;
	}
}
