/*
 * Holds a numeric error code and a text description, which the resources return as the body of a
 * failed response; it extends no Throwable.
 */
package com.torrerio.services.restjsr.commontypes;

/**
 * @description :影像服务资源异常
 **/
public class ImageServiceResourceException {

    /**
     * @description :异常编号
     **/
    private int code;

    /**
     * @description :异常描述
     **/
    private String description;

    /**
     * In the resources shown, the code is the HTTP status of the response, such as 400, 403 or
     * 500.
     */
    public ImageServiceResourceException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
