/*
 * Resolves pac4j relative URLs after first putting the servlet context path in front of them. For
 * example, /callback under context /app becomes /app/callback before the parent computes the
 * absolute URL.
 */
package com.torrerio.services.security;

import org.apache.commons.lang3.StringUtils;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.http.RelativeUrlResolver;

public class ExtendRelativeUrlResolver extends RelativeUrlResolver {

	@Override
	public String compute(String url, WebContext context) {

		String str = url;
		if (context instanceof J2EContext) {
			String contextPath = ((J2EContext) context).getRequest().getContextPath();
			if (StringUtils.isNotBlank(contextPath)) {
				// Only http and https URLs count as absolute here. Any other string gets the
				// context prefix.
				if (!str.startsWith("http://") && !str.startsWith("https://")) {
					str = contextPath + str;
				}
			}
		}

		return super.compute(str, context);
	}
}
