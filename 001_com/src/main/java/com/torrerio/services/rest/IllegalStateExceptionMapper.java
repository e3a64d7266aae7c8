package com.torrerio.services.rest;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Answers an IllegalStateException thrown by a JAX-RS resource (the server is not in a state to do
 * the request) with 500 and a failed MethodResult holding the message.
 */
public class IllegalStateExceptionMapper implements ExceptionMapper<IllegalStateException> {

    @Override
    public Response toResponse(IllegalStateException exception) {
        // Always 500, whatever the message says; the body has the same shape as
        // HttpExceptionMapper's.
        return HttpExceptionMapper.failed(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), exception.getMessage());
    }
}
