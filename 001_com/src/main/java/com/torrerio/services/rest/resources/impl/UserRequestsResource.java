/*
 * Lists the users who made service requests within the time range parsed from the request. The
 * result comes from the record manager inherited from RequestsResourceBase.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.commontypes.InstanceAccessQueryParameter;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

/**
 * 用户服务请求的功能类.
 * <p>
 * 此类是用户服务请求的功能类,封装了用户服务请求的信息.
 * </p>
 * 请求参数:
 * <ul>
 * <li>startTime 请求开始时间</li>
 * <li>endTime 请求结束时间</li>
 * </ul>
 * 返回结果:
 * <ul>
 * <li>访问过服务接口的用户</li>
 * </ul>
 */
public class UserRequestsResource extends RequestsResourceBase {

    public UserRequestsResource(Context context, Request request,
                                Response response) {
        super(context, request, response);
        // HTML is removed from the supported media types by editing the parent's list in place.
        this.getSupportedMediaTypes().remove(MediaType.TEXT_HTML);
    }

    @Override
    public Object getResourceContent() {
        InstanceAccessQueryParameter instanceAccessParas = getRequestParameter();
        // The parsed start and end times are passed straight to the record manager.
        List<String> users = this.recordManager.getUsers(instanceAccessParas.startTime, instanceAccessParas.endTime);
        return users;
    }

}
