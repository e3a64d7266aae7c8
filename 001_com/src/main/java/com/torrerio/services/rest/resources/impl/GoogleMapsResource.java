/*
 * Lists the maps of the Google map service. It takes the map names from the map components and
 * registers each name as a child resource of type googleMap. A MapException while reading the
 * names becomes a 400 with a localized message about the search and mapName parameters.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.GoogleResource;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 此资源由多个地图构成。
 */
public class GoogleMapsResource extends ThirdPartyMapsResourceBase {

    /**
     * @param context  Context
     * @param request  Request
     * @param response Response
     */
    public GoogleMapsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /**
     * 得到此地图列表资源中所有地图名称列表。
     *
     * @param mapComponents 地图组件
     * @return 地图名称列表
     */
    @Override
    protected List<String> getMapNames(List<Map> mapComponents) {
        try {
            return mapNames(mapComponents);
        } catch (MapException e) {
            // search and mapName fill the placeholders of the GoogleResource illegal-parameter
            // message, and the MapException is kept as the cause.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, new TypedResourceManager(GoogleResource.class).getMessage(
                    GoogleResource.GOOGLERESOURCE_REQUESTPARAMTER_ILLEGAL,
                    new Object[]{"search", "mapName"}), e);
        }
    }

    /**
     * 为每个地图名称建立子资源类型 googleMap 的映射。
     *
     * @param mapNames 地图名称列表
     * @return 地图名称到子资源类型的映射
     */
    @Override
    protected java.util.Map<String, String> createChildResourceTypeMapping(List<String> mapNames) {
        // Every name maps to the same child type, so each child is served as a googleMap resource.
        return super.createChildResourceTypeMapping(mapNames, "googleMap");
    }

}
