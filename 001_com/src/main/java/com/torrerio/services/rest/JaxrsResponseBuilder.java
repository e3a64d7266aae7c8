package com.torrerio.services.rest;

import javax.ws.rs.core.Response;

/**
 * transform internal MethodResult to Response ,that will be sent to client.
 */
public class JaxrsResponseBuilder {

    /**
     * Constructor method
     * 
     */
    public JaxrsResponseBuilder() {
    }

    public Response newResponse(MethodResult result) {
        return toResponse(result);
    }

    /**
     * build Response instance by MethodResult
     * 
     * 
     * @param result
     * @return
     */
    private static Response toResponse(MethodResult result) {
        // The status set below replaces the 200 that Response.ok starts with.
        Response.ResponseBuilder responseBuilder = Response.ok();
        if (result == null) {
            //无返回信息
            responseBuilder.status(204);
            return responseBuilder.build();
        } else {
            //设置返回response的entity、status
            responseBuilder.entity(result);
            HttpError error = result.getError();

            // A new resource location takes priority and gives 201 with the result as the body,
            // even when an error is set.
            if (result.getNewResourceLocation() != null) {
                responseBuilder.status(Response.Status.CREATED);
            } else if (error == null       //处理成功
                    && result.isSucceed()) {
                // A successful result without a new location sends no body, so clients get 204
                // rather than the result object.
                responseBuilder.entity(null);   //返回结果为空
                responseBuilder.status(204);
            } else {
                // A failed result with no HttpError is reported as 500; otherwise the error's own
                // code is used, with the result as the body.
                responseBuilder.status(error == null ? 500 : error.getCode());
            }
        }
        return responseBuilder.build();
    }

    /**
     * build Response by http status code
     * 
     * 
     * @param object
     * @param code
     * @return response instance
     */
    public Response newResponse(Object object, int code) {
        // Any status code is accepted as given, and a null object gives a response without a body.
        Response.ResponseBuilder responseBuilder = Response.ok();
        responseBuilder.status(code);
        responseBuilder.entity(object);
        return responseBuilder.build();
    }
}
