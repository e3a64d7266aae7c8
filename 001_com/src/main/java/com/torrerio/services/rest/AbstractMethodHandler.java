package com.torrerio.services.rest;

import com.torrerio.services.rest.resources.ResourceBase;

import org.restlet.Request;
import org.restlet.Response;

/**
 * 资源的 HTTP 请求处理器：按请求方法处理对资源的请求，并把结果写入响应。
 */
public abstract class AbstractMethodHandler {

    /**
     * One handler per HTTP method. A subclass must implement all six, including methods it does
     * not serve.
     */
    public abstract void handleGet(ResourceBase resourceBase, Request request, Response response);

    public abstract void handlePut(ResourceBase resourceBase, Request request, Response response);

    public abstract void handlePost(ResourceBase resourceBase, Request request, Response response);

    public abstract void handleDelete(ResourceBase resourceBase, Request request, Response response);

    public abstract void handleHead(ResourceBase resourceBase, Request request, Response response);

    public abstract void handleOptions(ResourceBase resourceBase, Request request, Response response);
}
