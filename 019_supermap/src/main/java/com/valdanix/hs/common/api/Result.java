package com.valdanix.hs.common.api;

import lombok.Data;

/**
 * The reply body of every endpoint: a code, a message and the data of a success.
 */
@Data
public class Result {

    public static final int SUCCESS = 200;

    public static final int FAIL = 500;

    private int code;

    private String message;

    private Object data;

    public static Result success(Object data) {
        Result result = new Result();
        result.code = SUCCESS;
        result.message = "success";
        result.data = data;
        return result;
    }

    /**
     * Leaves data null, so getData on a failure returns null.
     */
    public static Result fail(String message) {
        Result result = new Result();
        result.code = FAIL;
        result.message = message;
        return result;
    }
}
