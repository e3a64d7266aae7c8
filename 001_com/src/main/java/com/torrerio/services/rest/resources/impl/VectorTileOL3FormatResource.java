/*
 * Builds the data for a map page template from one map's default parameters, with projection
 * details added. getContent wraps the result of buildCustomVariables under the customVariables
 * key. buildCustomVariables adds the coordinate system, the parameters as JSON, the default scale,
 * and a JSON array of resolutions, one per visible scale. When a coordinate system is set, it also
 * adds that system's projection parameters, looked up by EPSG code. A MapException is logged and
 * the response becomes null.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resource.GeometryServiceResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 地图资源，根据它的信息（地图文件）来渲染地图。
 * 客户端发出GET方式请求的时候，服务端将及当前地图的相关信息和模板文件一起拼装成一个Web端地图显示代码。
 * 本类使用的模板：openlayers3WithVectorTileForMap.ftl
 */
public class VectorTileOL3FormatResource extends JaxrsResourceBase {
    private static final ResourceManager resourceManager = new ResourceManager(GeometryServiceResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(VectorTileOL3FormatResource.class,
            resourceManager);

    private Map map;
    private String mapName;

    /**
     * 地图资源构造函数。
     * @param map 地图对象。
     * @param mapName 地图名。
     */
    public VectorTileOL3FormatResource(Map map, String mapName) {
        this.map = map;
        this.mapName = mapName;
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    @Template(name = "openlayers3WithVectorTileForMap.ftl")
    public java.util.Map<String, Object> getContent(@Context HttpServletRequest request) {
        try {
            // If the map given at construction is null, customVariables is an empty map.
            java.util.Map customVariables = buildCustomVariables(this.map);
            java.util.Map result = new HashMap();
            result.put("customVariables", customVariables);
            return result;
        } catch (MapException e) {
            logger.warn(e.getMessage());
        }
        return null;
    }

    /**
     * 根据地图的默认参数构建模板引擎需要的自定义变量。
     * @param map   map对象
     * @return  返回自定义变量
     */
    private java.util.Map<String, Object> buildCustomVariables(Map map) throws MapException {
        java.util.Map result = new HashMap();
        if (null == map) {
            return result;
        }
        MapParameter mapParameter = map.getDefaultMapParameter(mapName);
        // This value may be null. In that case the projection lookup below is skipped, but
        // defaultMapPrjCoordSys is still stored, with a null value.
        PrjCoordSys prjCoordSys = mapParameter.prjCoordSys;
        result.put("defaultMapPrjCoordSys", prjCoordSys);
        String mapParamJson = JsonConverter.toJson(mapParameter);
        result.put("mapContentJson", mapParamJson);
        result.put("visableResolutions", JSON.toJSONString(getVisibleResolutions(mapParameter)));
        result.put("defaultScale", mapParameter.scale);
        if (null != prjCoordSys) {
            // The EPSG code selects the projection parameters, which are stored as a fastjson
            // string.
            result.put("prjParamter", JSON.toJSONString(CoordinateConversionTool.getPrjParameterByEpsg(prjCoordSys.epsgCode)));
        }
        return result;
    }

    /**
     * 根据可见比例尺计算地图各级的分辨率
     * @param mapParameter 地图的参数
     * @return 所设置地图的各层的分辨率
     */
    private double[] getVisibleResolutions(MapParameter mapParameter) {
        // Resolutions are computed only if visibleScales is non-empty and viewBounds, viewer,
        // prjCoordSys and its coordUnit are all set. Otherwise the empty array is returned, which
        // is serialized as "[]".
        boolean isMinZoomNormal =  ArrayUtils.isNotEmpty(mapParameter.visibleScales);
        boolean isBoundsNormal = mapParameter.viewBounds != null;
        boolean isViewerWeightNormal = mapParameter.viewer != null;
        boolean isPrjCoordSysNormal = mapParameter.prjCoordSys != null && mapParameter.prjCoordSys.coordUnit != null;
        if (isMinZoomNormal && isBoundsNormal && isViewerWeightNormal && isPrjCoordSysNormal) {
            // 分辨率和比例尺换算
            double dpi = TileTool.getDpiByScaleAndResolution(mapParameter.scale,
                    mapParameter.viewBounds.width() / mapParameter.viewer.getWidth(), mapParameter.prjCoordSys.coordUnit);
            Unit coordinateUnit = mapParameter.prjCoordSys.coordUnit;
            double[] resolutions = new double[mapParameter.visibleScales.length];
            for (int i = 0; i < mapParameter.visibleScales.length; i++) {
                // Each output index matches the same index in visibleScales, and every scale is
                // converted with the one dpi.
                resolutions[i] = TileTool.scaleToResolution(mapParameter.visibleScales[i], dpi, coordinateUnit);
            }
            return resolutions;
        }
        return ArrayUtils.EMPTY_DOUBLE_ARRAY;
    }

}
