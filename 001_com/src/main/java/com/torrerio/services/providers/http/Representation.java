package com.torrerio.services.providers.http;

/**
 * 基于 HTTP 协议请求实体表述取值接口
 *
 */
public abstract class Representation {
    /**
     * Package-private, so only classes in this package can call or override it; callers must
     * handle a null result.
     */
    abstract String getEntityAsText();
}
