/*
 * Renders one web Mercator map tile addressed by zoom z, column x and row y. The three values are
 * read from the path attributes, with any extension dropped from y, and copied into the URL
 * parameters unless a query value is already there. The zoom picks a scale from the web Mercator
 * level list, clamped to the highest level, and the base class builds a MapParameter from it. The
 * tile's geographic width is the resolution times the pixel width. The tile's left and top edges
 * are measured from the top-left corner of the Mercator bounds, and the tile center becomes the
 * map center.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.rest.commontypes.ImageResourceType;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

public class ZXYTileImageResource extends ImageResourceBase {
    private static final LocLogger  logger             = LogUtil.getLocLogger(ZXYTileImageResource.class, mapMessage);
    private static final String     widthParam         = "width";
    private static final String     heightParam        = "height";
    private static final String     zParam             = "z";
    private static final String     xParam             = "x";
    private static final String     yParam             = "y";
    private static final String     dotSeparator       = ".";
    private static final String     scaleParam         = "scale";
    private static final String     prjCoordSysParam   = "prjCoordSys";
    /**
     * Stored as prjCoordSys in the URL parameters on every request, replacing any value given
     * there.
     */
    private static final String     webMercatorEpsgJson = "{'epsgCode':3857}";
    private static final int        tileSize           = 256;
    private static final String     tileParseFailMessageKey = MapRestResource.TileImageResourceGetMapParameterForCurrentRequestParamParseIntFail
                                                                    .name();
    /**
     * This is the square web Mercator (EPSG:3857) extent in meters, and every tile offset is
     * measured from its left and top edges.
     */
    private static Rectangle2D      webMercatorBounds  = new Rectangle2D(-20037508.34278920, -20037508.34278920,
                                                               20037508.34278920, 20037508.34278920);
    /**
     * Holds the levels requested for zoom 0 through 23, and the clamp below uses its size.
     */
    private List<LODInfo>           lodInfos           = LODUtils.getWebMercatorLODs(0, 23);
    private Map<String, String>     urlParams;
    
    public ZXYTileImageResource(Context context, Request request, Response response) {
        super(context, request, response);
    }
    
    @Override
    protected MappingUtil initMappingUtil() {
        
        return new MappingUtil(this, false, true);
    }
    
    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> arithParamClassMappings = super.createArithParamClassMappings();
        // The base class converts z, width and height to int and x and y to long, which is why the
        // casts below use Integer and Long.
        arithParamClassMappings.put(zParam, Integer.TYPE);
        arithParamClassMappings.put(xParam, Long.TYPE);
        arithParamClassMappings.put(yParam, Long.TYPE);
        arithParamClassMappings.put(widthParam, Integer.TYPE);
        arithParamClassMappings.put(heightParam, Integer.TYPE);
        
        return arithParamClassMappings;
    }
    
    @Override
    protected void checkUrlParamValid(Map params) {
        // 不检查URL参数
    }
    
    @Override
    protected MapParameter getMapParameterForCurrentRequest(Map params) {
        MapParameter mapParameter;
        double d = this.lodInfos.get(0).scale;
        // 获取请求所带的参数数据
        Map pathParams = getRequest().getAttributes();
        String z = null;
        String x = null;
        String y = null;
        if (pathParams != null && pathParams.size() > 0) {
            // 获取 地图级别
            z = (String) pathParams.get(zParam);
            // 地图x坐标
            x = (String) pathParams.get(xParam);
            // 地图y坐标
            y = (String) pathParams.get(yParam);
        }
        // 可能存在后缀 .png
        if (StringUtils.isNotEmpty(y) && y.contains(dotSeparator)) {
            // The tile format travels as an extension on y: "12.png" becomes "12".
            y = y.substring(0, y.indexOf(dotSeparator));
        }
        
        urlParams = super.getURLParameter();
        // 参数重新赋值
        if (urlParams != null) {
            // A value given in the query string wins, and the path value is used only when the key
            // is absent.
            if (!urlParams.containsKey(zParam)) {
                urlParams.put(zParam, z);
            }
            if (!urlParams.containsKey(xParam)) {
                urlParams.put(xParam, x);
            }
            if (!urlParams.containsKey(yParam)) {
                urlParams.put(yParam, y);
            }
            urlParams.put(prjCoordSysParam, webMercatorEpsgJson);
        }
        
        // 瓦片宽度
        int width = tileSize;
        if (params.containsKey(widthParam) && params.get(widthParam) != null) {
            try {
                // A value that is not an Integer is logged at debug level, and the tile keeps 256
                // pixels.
                width = (Integer) params.get(widthParam);
            } catch (Exception e1) {
                logger.debug(mapMessage.getMessage(tileParseFailMessageKey, widthParam), e1);
            }
        }
        // 瓦片高度
        int height = tileSize;
        if (params.containsKey(heightParam) && params.get(heightParam) != null) {
            try {
                height = (Integer) params.get(heightParam);
            } catch (Exception ex) {
                logger.debug(mapMessage.getMessage(tileParseFailMessageKey, heightParam), ex);
            }
        }
        
        MappingUtil.TileInfo tileInfo = null;
        // 地图分辨率
        double resolution = 0.0;
        // 地图级别
        int currentZoom = 0;
        // 获取当前地图级别
        if (params.containsKey(zParam) && params.get(zParam) != null) {
            // Parsed z from params comes first, then the raw path value. A non-numeric path value
            // throws NumberFormatException.
            currentZoom = (Integer) params.get(zParam);
        } else if (z != null && !"".equals(z)) {
            currentZoom = Integer.parseInt(z);
        }
        // Only the upper end is clamped: with 24 levels, z=30 becomes 23.
        if (currentZoom > this.lodInfos.size() - 1) {
            currentZoom = this.lodInfos.size() - 1;
        }
        double scale = this.lodInfos.get(currentZoom).scale;
        // 将 scale 放入 params 中
        params.put(scaleParam, scale);
        params.put(prjCoordSysParam, PrjCoordSysConversionTool.getWebMercator());
        // The base class builds the parameter from the scale and projection just put into params.
        // Its scale is then set to the level's scale directly.
        mapParameter = super.getMapParameterForCurrentRequest(params);
        mapParameter.scale = scale;
        // The tile info is computed for the pixel width, and its resolution is in map units per
        // pixel.
        tileInfo = getTileInfo(scale, width, mapParameter);
        // 地图分辨率
        resolution = tileInfo.resolution;
        // 一个瓦片对应的地理宽度
        double w = LargeDouble.multi(resolution, width);
        // 地图x坐标
        long tileX = 0;
        if (params.containsKey(xParam) && params.get(xParam) != null) {
            try {
                tileX = (Long) params.get(xParam);
            } catch (Exception e) {
                logger.debug(mapMessage.getMessage(tileParseFailMessageKey, xParam), e);

            }
        }
        // 地图y坐标
        long tileY = 0;
        if (params.containsKey(yParam) && params.get(yParam) != null) {
            try {
                tileY = (Long) params.get(yParam);
            } catch (Exception e1) {
                logger.debug(mapMessage.getMessage(tileParseFailMessageKey, yParam), e1);
            }
        }
        // 需要将字符串转为long型
        if (StringUtils.isNotEmpty(x)) {
            // A non-empty path x parses over the value from params. This is the reverse of z,
            // where params wins.
            tileX = Long.parseLong(x);
        }
        // 需要将字符串转为long型
        if (StringUtils.isNotEmpty(y)) {
            if (y.contains(dotSeparator)) {
                y = y.substring(0, y.indexOf(dotSeparator));
            }
            tileY = Long.parseLong(y);
        }
        // 获取左上角点的位置
        Point2D leftTop = new Point2D(webMercatorBounds.getLeft(), webMercatorBounds.getTop());
        // 瓦片左上角的x坐标
        double left = LargeDouble.add(leftTop.x, LargeDouble.multi(tileX, w));
        // 瓦片左上角的y坐标
        double top = LargeDouble.sub(leftTop.y, LargeDouble.multi(tileY, w));
        // 中心点的x坐标
        double centerX = LargeDouble.divide(
                LargeDouble.add(LargeDouble.multi(2, left), w), 2);
        // 中心点的y坐标
        double centerY = LargeDouble.divide(
                LargeDouble.sub(LargeDouble.multi(2, top), w), 2);
        // The center is (left + w/2, top − w/2). For tile x=1, y=2 this gives left = −20037508.34
        // + w and top = 20037508.34 − 2w. Height uses w as well, so the tile's ground extent is
        // always square.
        mapParameter.center = new Point2D(centerX, centerY);
        // The map is fitted by this center and the level's scale rather than by bounds.
        mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        mapParameter.bounds = webMercatorBounds;
        mapParameter.viewBounds = tileInfo.entireBounds;
        mapParameter.returnImage = true;
        mapParameter.viewer.leftTop = new Point(0, 0);
        // The output image is width by height pixels, 256 by 256 by default.
        mapParameter.viewer.rightBottom = new Point(width, height);
        return mapParameter;
    }
    
    private MappingUtil.TileInfo getTileInfo(double scale, int tileSize1, MapParameter mapParam) {
       // Uses the map name, mapping helper and map component held by the base class.
       return mappingUtil.getTileInfo(mapName, scale, tileSize1, mapParam, mapComponent);
    }
    
    @Override
    protected ImageResourceType getImageResourceType() {
        return ImageResourceType.TILEIMAGE;
    }
    
}
