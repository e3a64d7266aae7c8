/*
 * Turns a tile request, given as scale, column x, row y and tile size, into a MapParameter
 * centered on that tile so the inherited image resource renders it as a TILEIMAGE. Query
 * parameters are read first, and values captured by the URI template (scale, x, y) then override
 * them. The tile's ground size comes from MappingUtil.getTileInfo for the map and scale. Tiles are
 * counted from an origin that defaults to the top-left of the map's entire bounds, with x growing
 * right and y growing down.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.rest.commontypes.ImageResourceType;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

/**
 *请求的示例：http://localhost:8090/iserver/services/map-world/rest/maps/
 *Capital Cities Australia/tileImage.png?scale=0.000012665894061170538&x=-11338&y=-16722&width=256&height=256&incompletePolygon=true&transparent=true
 */
public class TileImageResource extends ImageResourceBase {

    private static final LocLogger logger = LogUtil.getLocLogger(TileImageResource.class, mapMessage);
    protected static final String SCALE_KEY = "scale";
    protected static final String X_KEY = "x";
    protected static final String Y_KEY = "y";
    private static final String RANDOM_KEY = "random";
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    private static final String ORIGIN_KEY = "origin";
    private static final String TILE_VERSION_KEY = "tileversion";

    /**
     * Message key for the debug logs written when width, height, x or y has an unexpected type;
     * the default value is then kept.
     */
    private static final String PARAM_PARSE_FAIL_MESSAGE_KEY = MapRestResource.TileImageResourceGetMapParameterForCurrentRequestParamParseIntFail
            .name();

    public TileImageResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected MappingUtil initMappingUtil() {
        return new MappingUtil(this, false, true);
    }


    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // Extends the base class's mappings so the tile keys are read as numbers, a string and a
        // Point2D.
        Map<String, Class> arithParaClassMappings = super.createArithParamClassMappings();
        arithParaClassMappings.put(SCALE_KEY, double.class);
        arithParaClassMappings.put(X_KEY, long.class);
        arithParaClassMappings.put(Y_KEY, long.class);
        arithParaClassMappings.put(WIDTH_KEY, int.class);
        arithParaClassMappings.put(HEIGHT_KEY, int.class);
        arithParaClassMappings.put(ORIGIN_KEY, Point2D.class);
        arithParaClassMappings.put(TILE_VERSION_KEY, String.class);
        return arithParaClassMappings;
    }

    @Override
    protected MapParameter getMapParameterForCurrentRequest(Map paramsLowercase) {
        // Attributes filled from the URI template; they take precedence over the query values read
        // below.
        Map uriAttributes = this.getRequest().getAttributes();
        String scaleStr = null;
        String xStr = null;
        String yStr = null;

        //处理URI模版中提取的值
        if (uriAttributes != null && uriAttributes.size() > 0) {
            scaleStr = (String) (uriAttributes.get(SCALE_KEY));
            xStr = (String) (uriAttributes.get(X_KEY));
            yStr = (String) (uriAttributes.get(Y_KEY));
        }

        String tileversion = null;
        if(paramsLowercase.containsKey(TILE_VERSION_KEY)){
            tileversion = (String)paramsLowercase.get(TILE_VERSION_KEY);
        }


        // Width and height default to 256 pixels; a value of another type throws
        // ClassCastException, which is logged and leaves the default.
        int imageSize = 256;
        if (paramsLowercase.containsKey(WIDTH_KEY) && paramsLowercase.get(WIDTH_KEY) != null) {
            try {
                imageSize = (Integer) paramsLowercase.get(WIDTH_KEY);
            } catch (Exception e) {
                logger.debug(mapMessage.getMessage(PARAM_PARSE_FAIL_MESSAGE_KEY, WIDTH_KEY), e);
            }
        }
        int height = 256;
        if (paramsLowercase.containsKey(HEIGHT_KEY) && paramsLowercase.get(HEIGHT_KEY) != null) {
            try {
                height = (Integer) paramsLowercase.get(HEIGHT_KEY);
            } catch (Exception e) {
                logger.debug(mapMessage.getMessage(PARAM_PARSE_FAIL_MESSAGE_KEY, HEIGHT_KEY), e);
            }
        }
        // random only affects x or y when that coordinate is missing from the query.
        boolean random = false;
        if (paramsLowercase.containsKey(RANDOM_KEY) && paramsLowercase.get(RANDOM_KEY) != null) {
            Object randomObj = paramsLowercase.get(RANDOM_KEY);
            if (randomObj instanceof Boolean) {
                random = (Boolean) randomObj;
            }
        }
        Point2D origin = null;
        if (paramsLowercase.containsKey(ORIGIN_KEY) && paramsLowercase.get(ORIGIN_KEY) != null) {
            Object originObj = paramsLowercase.get(ORIGIN_KEY);
            if (originObj instanceof Point2D) {
                origin = (Point2D) originObj;
            }
        }
        // Base parameters come first, so only the fields set below override them.
        MapParameter mapParameter = super.getMapParameterForCurrentRequest(paramsLowercase);
        // 如果URI模板中提取到scale值，则以其为准
        double scale = mapParameter.scale;
        if (scaleStr != null && !"".equals(scaleStr)) {
            // The URI value is taken as a scale denominator, so 5000 becomes a scale of 0.0002.
            scale = 1 / Double.parseDouble(scaleStr);
        }
        MappingUtil.TileInfo tileInfo = this.computeTileInfo(scale, imageSize, mapParameter);
        double resolution = tileInfo.resolution;
        // Ground extent of one tile in map units: resolution 0.5 with 256 pixels gives 128.
        double width = LargeDouble.multi(resolution, imageSize);

        long x = 0;
        if (paramsLowercase.containsKey(X_KEY) && paramsLowercase.get(X_KEY) != null) {
            try {
                x = (Long) (paramsLowercase.get(X_KEY));
            } catch (Exception e) {
                logger.debug(mapMessage.getMessage(PARAM_PARSE_FAIL_MESSAGE_KEY, X_KEY), e);
            }
        } else if (random) {
            // Column drawn by getRandomLong from the entire-bounds width expressed in tile widths.
            x = MappingUtil.getRandomLong(LargeDouble.divide(tileInfo.entireBounds.width(), width));
        }
        long y = 0;
        if (paramsLowercase.containsKey(Y_KEY) && paramsLowercase.get(Y_KEY) != null) {
            try {
                y = (Long) (paramsLowercase.get(Y_KEY));
            } catch (Exception e) {
                logger.debug(mapMessage.getMessage(PARAM_PARSE_FAIL_MESSAGE_KEY, Y_KEY), e);
            }
        } else if (random) {
            y = MappingUtil.getRandomLong(LargeDouble.divide(tileInfo.entireBounds.height(), width));
        }

        // URI template x and y win over query and random values.
        if (StringUtils.isNotEmpty(xStr)) {
            x = Long.parseLong(xStr);
        }
        if (StringUtils.isNotEmpty(yStr)) {
            // A decimal y such as 12.0 is cut to 12 before parsing; x gets no such handling.
            if (yStr.contains(".")) {
                yStr = yStr.substring(0, yStr.indexOf('.'));
            }
            y = Long.parseLong(yStr);
        }

        Rectangle2D entireBounds = tileInfo.entireBounds;
        if (origin == null) {
            origin = new Point2D(entireBounds.getLeft(), entireBounds.getTop());
        }
        // Tile corner from the origin: left moves right by x tiles and top moves down by y tiles,
        // each step being the tile width.
        double left = LargeDouble.add(origin.x, LargeDouble.multi(x, width));
        double top = LargeDouble.sub(origin.y, LargeDouble.multi(y, width));
        // (2*left + width)/2 is left + width/2, the tile center; e.g. origin (-180, 90), width 10,
        // x 3, y 2 gives corner (-150, 70) and center (-145, 65).
        left = LargeDouble.divide(LargeDouble.add(LargeDouble.multi(2, left), width), 2);
        top = LargeDouble.divide(LargeDouble.sub(LargeDouble.multi(2, top), width), 2);
        mapParameter.center = new Point2D(left, top);
        // Rendering is driven by this center and the scale, so the view extent follows from them.
        mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        mapParameter.returnImage = true;
        // The viewer is the pixel frame, width by height, starting at 0,0.
        mapParameter.viewer.leftTop = new Point(0, 0);
        mapParameter.viewer.rightBottom = new Point(imageSize, height);
        mapParameter.tileversion = tileversion;
        return mapParameter;
    }

    /**
     * Delegates to MappingUtil with the inherited map name and component to get the resolution and
     * entire bounds for this scale and tile width.
     */
    private MappingUtil.TileInfo computeTileInfo(final double scale, final int tileWidth,
                                     MapParameter mapParam) {
        return mappingUtil.getTileInfo(mapName, scale, tileWidth, mapParam, mapComponent);
    }

    @Override
    protected void checkUrlParamValid(Map params) {

    }

    @Override
    protected ImageResourceType getImageResourceType() {
        return ImageResourceType.TILEIMAGE;
    }
}
