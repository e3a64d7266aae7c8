/*
 * Describes one HTTP call as a Restlet Method, a resource URI and an optional Representation.
 * Entity text is read through the Representation, and both cacheKey and toString combine all three
 * values into strings.
 */
package com.torrerio.services.providers.http;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Method;

/**
 * 基于 HTTP 协议请求接口
 *
 */
public class Request {
    // 方法类型
    public Method method;
    // 资源地址
    public String resourceUri;
    // 请求实体
    public Representation entity;

    public Request(Method method, String resourceUri) {
        this(method, resourceUri, null);
    }

    public Request(Method method, String resourceUri, Representation entity) {
        this.method = method;
        this.resourceUri = resourceUri;
        this.entity = entity;
    }

    /**
     * 设置请求实体
     * @param entity
     */
    public void setEntity(Representation entity) {
        this.entity = entity;
    }

    public void release() {
    }

    /**
     * 获取资源的地址
     * @return
     */
    public String getResourceRef() {
        return resourceUri;
    }


    /**
     * 获取请求实体的文本描述
     * @return
     */
    public String getEntityAsText() {
        if (entity == null) {
            return null;
        }
        return entity.getEntityAsText();
    }

    /**
     * 生成对应请求参数的缓存标志码（哈希值）
     * @return
     */
    public String cacheKey() {
        // StringUtils.join concatenates with no separator and turns nulls into empty text. For a
        // method whose string form is GET, URI /maps and no entity, it hashes "/mapsGET", and the
        // key is that hash written in decimal.
        return String.valueOf(StringUtils.join(resourceUri, getEntityAsText(), method).hashCode());
    }

    @Override
    public String toString() {
        // With no entity the result still ends in a space, for example "/maps GET ".
        return StringUtils.join(resourceUri, " ", method, " ", getEntityAsText());
    }
}
