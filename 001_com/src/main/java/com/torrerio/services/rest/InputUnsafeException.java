package com.torrerio.services.rest;

import org.restlet.data.Status;

/**
 * 请求参数未通过安全校验时抛出。
 */
public class InputUnsafeException extends HttpException {
    private static final long serialVersionUID = 1L;

    public InputUnsafeException() {
        // Always 400 with a fixed message; the refused value is not echoed back.
        super(Status.CLIENT_ERROR_BAD_REQUEST, "input is unsafe");
    }
}
