/*
 * Lists maps as TMS tile map entries. The base class does the listing, while this class converts
 * name lookup failures into a client error and tags every child with the tmsMap type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.TMSResource;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 遵循TMS规范约定输出地图列表资源。
 */
public class TMSMapsResource extends ThirdPartyMapsResourceBase {

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param request
     *            请求
     * @param response
     *            响应
     */
    public TMSMapsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected List<String> getMapNames(List<Map> mapComponents) {
        // A MapException while collecting the names is reported as 400 Bad Request. The localized
        // message is filled with the arguments search and mapName.
        try {
            return mapNames(mapComponents);
        } catch (MapException e) {
            TypedResourceManager messageManager = new TypedResourceManager(TMSResource.class);
            String message = messageManager.getMessage(TMSResource.TMSRESOURCE_REQUESTPARAMTER_ILLEGAL,
                    new Object[] { "search", "mapName" });
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message, e);
        }
    }

    @Override
    protected java.util.Map<String, String> createChildResourceTypeMapping(List<String> mapNames) {
        // Every child entry is mapped to the resource type tmsMap.
        return super.createChildResourceTypeMapping(mapNames, "tmsMap");
    }

}
