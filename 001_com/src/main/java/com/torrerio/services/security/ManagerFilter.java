/*
 * Refuses requests that are not HTTP, and refuses HTML requests from subjects holding the
 * denied:webmanager permission. Every other request is decided by the inherited role check in
 * RoleFilter.
 */
package com.torrerio.services.security;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;

public class ManagerFilter extends RoleFilter {
	public ManagerFilter() {
	}

	@Override
	public boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) throws IOException {
		boolean isHttp = request instanceof HttpServletRequest;
		boolean isHttpResponse = response instanceof HttpServletResponse;
		// Both the request and the response must be HTTP, because the subject lookup and isHtml
		// rely on the HTTP types.
		if (!(isHttp && isHttpResponse)) {
			return false;
		}

		HttpServletRequest httpRequest = (HttpServletRequest) request;

		// 禁止用户登录到页面
		if (isHtml(httpRequest)) {
			Subject subject = getSubject(request, response);
			if (subject.isPermitted("denied:webmanager")) {
				return false;
			}
		}

		return super.isAccessAllowed(request, response, mappedValue);
	}

}
