package com.torrerio.services.rest;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Answers an HttpException thrown by a JAX-RS resource with its status (500 when it carries none)
 * and a failed MethodResult holding the status code and the message.
 */
public class HttpExceptionMapper implements ExceptionMapper<HttpException> {

    @Override
    public Response toResponse(HttpException exception) {
        int code = exception.getErrorStatus() == null ? Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()
                : exception.getErrorStatus().getCode();
        return failed(code, exception.getErrorMsg());
    }

    /**
     * Shared by the other mappers in this package, so every failure body has one shape: succeed
     * false and an error whose code equals the HTTP status.
     */
    static Response failed(int code, String message) {
        MethodResult result = new MethodResult();
        result.setSucceed(false);
        result.setError(new HttpError(code, message));
        return Response.status(code).entity(result).type(MediaType.APPLICATION_JSON_TYPE).build();
    }
}
