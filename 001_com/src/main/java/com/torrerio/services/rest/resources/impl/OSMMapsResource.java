/*
 * Lists the OpenStreetMap maps offered by this service. Names are taken from the map components
 * through the base class's mapNames. A lookup failure is reported to the client as a bad request,
 * and every child entry is typed as an OSM map resource.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.OSMResource;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 开放街道地图地图资源列表服务
 */
public class OSMMapsResource extends ThirdPartyMapsResourceBase {

    public OSMMapsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /**
     * A MapException from mapNames becomes an HTTP 400. Its localized message names "search" and
     * "mapName" as the parameters at fault, and the original exception is kept as the cause.
     */
    @Override
    protected List<String> getMapNames(List<Map> collection) {
        try {
            return mapNames(collection);
        } catch (MapException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, new TypedResourceManager(
                    OSMResource.class).getMessage(
                    OSMResource.OSMRESOURCE_REQUESTPARAMTER_ILLEGAL, "search",
                    "mapName"), e);
        }
    }

    @Override
    protected java.util.Map<String, String> createChildResourceTypeMapping(List<String> keys) {
        // Every listed name gets the child resource type "osmMap", so each entry links to an OSM
        // map resource.
        return super.createChildResourceTypeMapping(keys, "osmMap");
    }
}
