/*
 * Returns the default map parameters of one named map as the GET response, using the map component
 * and map name given at construction.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.resource.GeometryServiceResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.slf4j.cal10n.LocLogger;

/**
 * 地图信息资源。
 */
public class VectorTileInfoResource extends JaxrsResourceBase {
    /**
     * The resource manager is built from GeometryServiceResource, and the logger below takes its
     * localized messages from it.
     */
    private static final ResourceManager resourceManager = new ResourceManager(GeometryServiceResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(VectorTileInfoResource.class, resourceManager);

    private Map map;
    private String mapName;

    /**
     * 地图信息资源构造函数。
     * @param map 地图对象。
     * @param mapName 地图名。
     */
    public VectorTileInfoResource(Map map, String mapName) {
        this.map = map;
        this.mapName = mapName;
    }

    @GET
    public MapParameter getContent(@Context HttpServletRequest request) {
        try {
            // On MapException the warning is logged and the method returns null instead of passing
            // the error on, so the response carries no parameters.
            return map.getDefaultMapParameter(mapName);
        } catch (MapException e) {
            logger.warn(e.getMessage());
        }
        return null;
    }
}
