/*
 * Exposes the server's OAuth meta configuration as a manager resource supporting GET, HEAD and
 * PUT. A read returns the config's OAuth metas. A PUT body is read as a String and passed to the
 * config writer.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.Config;
import com.torrerio.services.rest.HttpException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class OAuthMetaConfigResource extends ManagerResourceBase {

	// region constructor
	public OAuthMetaConfigResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
		// The config is fetched once per resource instance; both the read and the update use it.
		config = util.getServerConfiguration();
	}

	// endregion

	// region override
	@Override
	public Object getResourceContent() {
		return this.config.getOAuthMetas();
	}

	@Override
	public Object getRequestEntityObject() {

		return super.getRequestEntityObject(String.class);
	}

	public void checkRequestEntityObjectValid(Object object) {
		// A null entity passes validation; update then writes it as an empty string.
		if(object==null){
			return;
		}
		if (object instanceof String) {
			return;
		}
			// Any non-String entity is rejected with 400 Bad Request.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "the type of argument is not String");
	}

	@Override
	public void update(Object requestEntityObject) {
		String xmlString = requestEntityObject==null?"":String.valueOf(requestEntityObject);
		this.config.getWriter().updateOAuthMetaConfig(xmlString);
	}


	// endregion

	// region properties
	Config config;
	// endregion
}
