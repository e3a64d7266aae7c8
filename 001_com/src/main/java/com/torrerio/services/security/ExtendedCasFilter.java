/*
 * After a successful CAS login, redirects the browser to a target chosen from the session
 * attributes after_auth and redirect_url or from the Referer. It then returns false so that the
 * filter chain stops there.
 */
package com.torrerio.services.security;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.cas.CasFilter;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.WebUtils;

public class ExtendedCasFilter extends CasFilter {

	@Override
	protected boolean onLoginSuccess(AuthenticationToken token, Subject subject, ServletRequest request,
			ServletResponse response) throws Exception {

		String referer = ShiroUtil.getReferer((HttpServletRequest) request);
		// String.valueOf turns a missing attribute into the text "null". That passes isNotBlank
		// but matches neither mode, so the fallback branch handles it.
		String afterAuth = String.valueOf(((HttpServletRequest) request).getSession().getAttribute("after_auth"));
		String redirectUrl = String.valueOf(((HttpServletRequest) request).getSession().getAttribute("redirect_url"));
		String callbackUrl = request.getScheme() + "://" + ((HttpServletRequest) request).getHeader("Host") + ((HttpServletRequest) request).getContextPath() + "/authentication/302basedauthenticator/cas/callback";
		String successUrl;

		// PostMessage mode sends the browser to this application's CAS callback endpoint, built
		// from the scheme, Host header and context path. Redirect mode applies only when
		// redirect_url is also set.
		if (StringUtils.isNotBlank(afterAuth) && StringUtils.equalsIgnoreCase(afterAuth, "PostMessage")) {
			successUrl = callbackUrl;
		} else if (StringUtils.isNotBlank(afterAuth) && StringUtils.equalsIgnoreCase(afterAuth, "Redirect")
				&& StringUtils.isNotBlank(redirectUrl)) {
			successUrl = redirectUrl;
		} else {
			if (referer == null) {
				successUrl = request.getScheme() + "://" + ((HttpServletRequest) request).getHeader("Host") + ((HttpServletRequest) request).getContextPath() + "/";
			} else {
				successUrl = referer.substring(((HttpServletRequest) request).getContextPath().length());
			}
		}
		WebUtils.issueRedirect(request, response, successUrl);
		return false;
	}
}
