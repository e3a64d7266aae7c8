/*
 * Maps a thrown ScNotModifiedException to a JAX-RS response with no entity and the exception's
 * HTTP status; a null exception yields no response.
 */
package com.torrerio.services.rest;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class ScNotModifiedExceptionMapper implements ExceptionMapper<ScNotModifiedException> {

	@Override
	public Response toResponse(ScNotModifiedException exception) {
		if(null == exception) {
			return null;
		}
		Response.ResponseBuilder responseBuilder = Response.ok();
		responseBuilder.status(exception.getHttpStatus());
		return responseBuilder.build();
	}

}
