/*
 * Holds plain text as a request entity; getEntityAsText returns the stored string as it is,
 * including null.
 */
package com.torrerio.services.providers.http;

/**
 * 基于 HTTP 协议请求表述字符串实体的接口
 *
 */
public class StringRepresentation extends Representation {
    public String text;

    public StringRepresentation(String text) {
        this.text = text;

    }

    @Override
    public String getEntityAsText() {
        if (text == null) {
            return null;
        }
        return text;
    }
}
