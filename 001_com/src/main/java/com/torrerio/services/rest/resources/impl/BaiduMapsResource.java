/*
 * Lists Baidu-style maps by turning the map component's maps into names and giving each name the
 * child resource type baiduMap. A MapException while reading the names becomes a 400 Bad Request.
 * Its localized message flags the search/mapName parameter as illegal and keeps the original
 * exception as the cause.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.BaiduResource;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class BaiduMapsResource extends ThirdPartyMapsResourceBase {

    public BaiduMapsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected List<String> getMapNames(List<Map> mapFromMapComponet) {
        try {
            return mapNames(mapFromMapComponet);
        } catch (MapException e) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    new TypedResourceManager<BaiduResource>(BaiduResource.class).getMessage(
                            BaiduResource.BAIDURESOURCE_REQUESTPARAMTER_ILLEGAL,
                            new Object[]{"search", "mapName"}), e);
        }
    }

    @Override
    protected java.util.Map<String, String> createChildResourceTypeMapping(List<String> mapNames) {
        return super.createChildResourceTypeMapping(mapNames, "baiduMap");
    }
}
