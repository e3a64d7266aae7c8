/*
 * Supplies the model for the OAuth2LoginFail.ftl template, made of the request's context path and
 * the current product type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.Template;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class OAuthLoginErrorResource {
	// region read
	@GET
	@Template(name = "OAuth2LoginFail.ftl")
	public Map<String, String> get(@Context HttpServletRequest request) throws IOException, URISyntaxException {
		Map<String, String> options = new HashMap<String, String>();
		options.put("contextPath", request.getContextPath());
		// The product type goes into the model as its toString text, which is what the template
		// compares against.
		options.put("productType", ProductTypeUtil.getProductType().toString());
		return options;
	}

	// endregion
}
