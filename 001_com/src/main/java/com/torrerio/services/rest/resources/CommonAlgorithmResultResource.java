/*
 * GET-side algorithm resource. It collects a URL parameter object and an attribute parameter map,
 * validates each, merges them into one input map and runs the algorithm, returning its result as
 * the resource content. Subclasses provide the attribute map and its check.
 */
package com.torrerio.services.rest.resources;

import com.torrerio.services.rest.HttpException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 
 * 空间分析中算法的通用类
 * 
 * 
 */
public abstract class CommonAlgorithmResultResource extends SimpleAlgorithmResultResourceBase {

    public CommonAlgorithmResultResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /**
     * Attribute entries are added after URL entries, so attribute values win on duplicate keys.
     * For example, "distance" in both maps keeps the attribute value. An HttpException is rethrown
     * as is, and any other failure becomes a 400 that carries the original message.
     */
    @Override
    public Object getResourceContent() {
        Object object = null;
        try {
            Map inputArgs = new HashMap();
            Map urlParamObject = getUrlParamObject();
            checkUrlParamValid(urlParamObject);
            Map attObject = getAttParamMap();
            checkUrlAttParamMapValid(attObject);
            if (urlParamObject != null) {
                Set<Map.Entry<String, Object>> urlParamMapSet = urlParamObject.entrySet();

                for (Map.Entry<String, Object> entrySet : urlParamMapSet) {
                    inputArgs.put(entrySet.getKey(), entrySet.getValue());
                }
            }
            if (attObject != null) {
                Set<Map.Entry<String, Object>> attParamMapSet = attObject.entrySet();
                for (Map.Entry<String, Object> entrySet : attParamMapSet) {
                    inputArgs.put(entrySet.getKey(), entrySet.getValue());
                }
            }
            object = runArithMetic(inputArgs);
        } catch (Exception e) {
            HttpException exception = null;
            if (e instanceof HttpException) {
                exception = (HttpException) e;
            } else {
                exception = new HttpException(e.getMessage());
                exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            }
            throw exception;
        }
        return object;
    }

    /**
     * Second source of algorithm inputs, merged over the URL parameters. Null means it adds
     * nothing.
     */
    protected abstract Map<String, Object> getAttParamMap();

    protected abstract void checkUrlAttParamMapValid(Map attObject);

}
