/*
 * Builds the model for the page shown after a returning OAuth user has been logged in. The model
 * holds the URL to continue to and the product type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.Template;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class OAuthNotFirstTimeLoginResource {

	@GET
	@Template(name = "oAuthNotFirstTimeLogin.ftl")
	public Map<String, String> get(@Context HttpServletRequest request)
			throws IOException, URISyntaxException {

		String host = request.getScheme() + "://" + request.getHeader("Host");
		// With no referer stored by Shiro, the target falls back to the context root.
		String referer = ShiroUtil.getReferer(request);
		String url;
		if (referer == null) {
			url = host + request.getContextPath();
		} else {
			url = host + referer;
		}

		Map<String, String> options = new HashMap<>();

		options.put("referer", url);
		options.put("productType", ProductTypeUtil.getProductType().toString());
		return options;

	}
}
