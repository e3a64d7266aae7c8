package com.torrerio.services.rest;

import java.io.Serializable;

/**
 * 请求失败时返回给客户端的错误信息：HTTP 状态码与错误描述。
 */
public class HttpError implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The HTTP status code, as 400 or 500; errorMsg stays null when only the code is given.
     */
    private int code;

    private String errorMsg;

    public HttpError() {
    }

    public HttpError(int code) {
        this.code = code;
    }

    public HttpError(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
