package com.torrerio.server.host.webapp.handlers;

import java.io.Serializable;
import java.util.Properties;

/**
 * 用来缓存的 HTTP 响应对象的主要数据。
 * <p>各个字段相当于 HTTP Response 对象的值对象(Value Object)<p>
 */
public class HttpResponse implements Serializable {

    /**
     * Instances are stored in the cache, so field changes affect stored data.
     */
    private static final long serialVersionUID = 1L;

    /**
     * HTTP 响应体
     */
    public byte[] entity;
    /**
     * HTTP 头部
     */
    public Properties headers;
    /**
     * HTTP 状态码
     */
    public int code;
    /**
     * HTTP contentType
     */
    public String contentType;
    /**
     * HTTP 字符集
     */
    public String characterEncoding;
}
