/*
 * Wraps JSON text as a request entity: each constructor stores a string form, and getEntityAsText
 * returns it unchanged for Request to read.
 */
package com.torrerio.services.providers.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基于 HTTP 协议请求表述json实体的接口
 *
 */
public class JsonRepresentation extends Representation {
    public String jsonStr;

    /**
     * A null object leaves jsonStr null, so Request gets null entity text, the same as having no
     * entity.
     */
    public JsonRepresentation(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.jsonStr = jsonObject.toString();
        }
    }

    public JsonRepresentation(JSONArray jsonArray) {
        this.jsonStr = jsonArray.toString();
    }

    public JsonRepresentation(String jsonStr){
        this.jsonStr = jsonStr;
    }

    @Override
    public String getEntityAsText() {
        return jsonStr;
    }
}
