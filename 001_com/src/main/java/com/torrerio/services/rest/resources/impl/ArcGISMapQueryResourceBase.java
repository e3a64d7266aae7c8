/*
 * Base for ArcGIS query resources bound to one map. The constructor resolves the map name and map
 * component from the request and wraps them in a LayerInfoHelper with its own cache name.
 * isResourceExist requires both that the map exists and that the subclass reports the matching
 * capability.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.LayerInfoHelper;
import com.torrerio.services.rest.util.MappingUtil;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public abstract class ArcGISMapQueryResourceBase extends ArcGISSimpleAlgorithmResultResourceBase {
    protected MappingUtil mappingUtil;
    protected Map mapComponent;
    protected String mapName;
    protected LayerInfoHelper layerInfoHelper = null;

    public ArcGISMapQueryResourceBase(Context context, Request request, Response response) {
        super(context, request, response);

        mappingUtil = new MappingUtil(this);
        mapName = mappingUtil.getMapName(request);
        mapComponent = mappingUtil.getMapComponent(mapName);

        layerInfoHelper = new LayerInfoHelper(getRestContext(), mapComponent, mapName, "ArcGISREST_LayerInfoCache");
    }

    @Override
    public boolean isResourceExist() {
        // A missing map returns false before supportCapability is consulted, so that check runs
        // only for existing maps.
        if (!mappingUtil.isMapExist(mapName)) {
            return false;
        }

        if (supportCapability()) {
            return true;
        }

        return false;
    }

    // 判断地图服务是否具备当前 rest 资源所代表的能力
    protected abstract boolean supportCapability();

    /**
     * Turns a MapException into an HTTP 500.
     */
    protected MapParameter getMapDefaultMapParameter() {
        MapParameter parameter = null;
        try {
            parameter = mapComponent.getDefaultMapParameter(mapName);
        } catch (MapException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        return parameter;
    }
}
