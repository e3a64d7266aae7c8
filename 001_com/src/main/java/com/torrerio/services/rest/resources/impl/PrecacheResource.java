package com.torrerio.services.rest.resources.impl;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 这是关于预定义瓦片的介绍资源。
 *
 */
public class PrecacheResource extends ManagerResourceBase {

    /**
     * @param context  上下文
     * @param request  请求
     * @param response 响应
     */
    public PrecacheResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    /**
     * 获取结果集
     *
     * @return 输出内容
     */
    @Override
    public final Object getResourceContent() {
        // This is a fixed marker that the output template renders. It is not data.
        return "PreCacheIndex";
    }
}
