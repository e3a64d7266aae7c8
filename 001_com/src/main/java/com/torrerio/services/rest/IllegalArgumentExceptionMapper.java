package com.torrerio.services.rest;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Answers an IllegalArgumentException thrown by a JAX-RS resource (a request value it refuses) with
 * 400 and a failed MethodResult holding the message.
 */
public class IllegalArgumentExceptionMapper implements ExceptionMapper<IllegalArgumentException> {

    @Override
    public Response toResponse(IllegalArgumentException exception) {
        // The exception message may be null; the error then has code 400 and a null errorMsg.
        return HttpExceptionMapper.failed(Response.Status.BAD_REQUEST.getStatusCode(), exception.getMessage());
    }
}
