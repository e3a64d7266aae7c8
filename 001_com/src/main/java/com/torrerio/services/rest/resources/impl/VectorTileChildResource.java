/*
 * Serves the listing page for one vector tile map: when the map reports MBStyle support it lists
 * four child entries (tiles, style, sprites, fonts) through the inherited getChildResources, and
 * otherwise it returns an empty list. It also supplies the map's default parameters as extra
 * template variables. Both methods read the same map component and map name, which are fixed at
 * construction.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * 获取矢量切片服务子资源（tiles、style、sprites、fonts）的资源类。
 */
public class VectorTileChildResource extends JaxrsResourceBase {
    private static final String tilesDir = "tiles";
    private static final String styleDir = "style";
    private static final String spritesDir = "sprites";
    private static final String fontsDir = "fonts";
    /**
     * These four names are handed to getChildResources in getContent, but only for maps that
     * support MBStyle.
     */
    private static final String[] childDirNames = new String[] {tilesDir, styleDir, spritesDir, fontsDir};
    private Map map;
    private String mapName;

    /**
     * 地图子资源构造函数。
     * @param map 地图对象。
     * @param mapName 地图名。
     */
    public VectorTileChildResource(Map map, String mapName) {
        this.map = map;
        this.mapName = mapName;
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    @Template(name = "vectortile.ftl")
    public List getContent(@Context HttpServletRequest request) {
        // 如果是mapboxstyle，则返回对应的资源，否则空
        if (map.support(mapName, MapCapability.MBStyle)) {
            return getChildResources(request, childDirNames);
        } else {
            return Lists.newArrayList();
        }
    }

    @Override
    public java.util.Map<String, Object> getCustomVariables() {
        // This map is filled from the map's default parameters. If getDefaultMapParameter throws
        // MapException, the template receives this map empty instead of an error.
        java.util.Map mapParameterInfo = Maps.newHashMap();
        MapParameter parameter = null;
        try {
            parameter = map.getDefaultMapParameter(mapName);
        } catch (MapException e) {
            return mapParameterInfo;
        }
        mapParameterInfo.put("center", parameter.center);
        mapParameterInfo.put("scale", parameter.scale);
        mapParameterInfo.put("bounds", parameter.bounds);
        mapParameterInfo.put("viewer", parameter.viewer);
        mapParameterInfo.put("prjCoordSys", parameter.prjCoordSys);
        // The EPSG code is read out of prjCoordSys and stored under its own key, beside the full
        // coordinate system object.
        mapParameterInfo.put("currentEpsgCode", parameter.prjCoordSys.epsgCode);
        return mapParameterInfo;
    }
}
