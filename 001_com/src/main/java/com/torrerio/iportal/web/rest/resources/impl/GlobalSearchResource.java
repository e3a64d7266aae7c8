/*
 * Renders the global search page from a template and passes the request's "t" URL parameter
 * through as a template variable. globalSearch must run before getCustomVariables, because it
 * fills the parameter map that getCustomVariables reads.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.GlobalSearchResult;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.Template;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class GlobalSearchResource extends IportalJaxrsResourceBase {

	/**
	 * Stays null until globalSearch runs; getCustomVariables checks for that.
	 */
	Map<String, String> urlParameters2 = null;

	@GET
	@Template(name = "iportalSearch.ftl")
	public GlobalSearchResult globalSearch(@Context HttpServletRequest request) throws IOException {
		this.urlParameters2 = UrlTool.buildUrlParameter(request);
		return new GlobalSearchResult();
	}

	@Override
	public Map<String, Object> getCustomVariables() {
		Map<String, Object> variables = super.getCustomVariables();
		// "t" is added only when present, on top of the base class's variables.
		if (urlParameters2 != null && urlParameters2.get("t") != null) {
			variables.put("t", urlParameters2.get("t"));
		}
		return variables;
	}

}
