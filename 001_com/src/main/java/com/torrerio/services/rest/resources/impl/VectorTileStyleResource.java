/*
 * Builds a map's Mapbox GL style JSON and rewrites it so sprite, font and tile URLs point back at
 * this service. Those URLs are derived from the request URL. The requested output type only
 * changes the reported version, since the style type sent to the map is always MapBox_GL.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.VectorStyleUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * 地图矢量切片样式资源，返回支持矢量切片的风格 json
 */
public class VectorTileStyleResource extends JaxrsResourceBase {
    private Map map;
    private String mapName;

    public VectorTileStyleResource(Map map, String mapName) {
        this.mapName = mapName;
        this.map = map;
    }

    /**
     * 默认返回 MapBox_GL 风格
     */
    @GET
    @Produces("text/html")
    @Template(name = "vectortileStyles.ftl")
    public Object getContent(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        // HTML requests always pass MapBox_GL as the output type, so the version stays as the map
        // supplied it.
        return doGetResourceContent(request, response, VectorStyleType.MapBox_GL);
    }

    @GET
    @Produces("*/*")
    public JSONObject doGetResourceContent(@Context HttpServletRequest request,
            @Context HttpServletResponse response, @QueryParam("type") VectorStyleType outputType) {
        VectorStyleParameter param = new VectorStyleParameter();
        param.mapName = this.mapName;
        // 提供默认风格值
        param.type = VectorStyleType.MapBox_GL;

        String path = request.getRequestURL().toString();
        // The base path is everything before the first "/style". For .../maps/World/style.json it
        // is .../maps/World, which makes the tile URL .../maps/World/tiles/{z}/{x}/{y}.mvt.
        String basePath = path.subSequence(0, path.indexOf("/style")).toString();

        String localSpriteUrl = basePath + "/sprites/";
        String localFontsUrl = basePath + "/fonts/{fontstack}/{range}";
        String localTileUrl = basePath + "/tiles/{z}/{x}/{y}.mvt";

        JSONObject mbstyleJson;
        try {
            // A MapException raised anywhere in this block becomes a 500 response instead of a
            // partly corrected style.
            mbstyleJson = this.map.getVectorStyle(param).toJsonObject();
            // 修正风格json信息
            VectorStyleUtil styleUtil =
                    new VectorStyleUtil(this.mapName, map, localSpriteUrl, localFontsUrl, localTileUrl);
            styleUtil.correctMVTStyle(mbstyleJson, false);

            // 输出类型为 WebMap3 时，version 输出为“3.0.0”
            if (VectorStyleType.WebMap3.equals(outputType)) {
                mbstyleJson.put("version", "3.0.0");
            }
        } catch (MapException e) {
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return mbstyleJson;
    }

}
