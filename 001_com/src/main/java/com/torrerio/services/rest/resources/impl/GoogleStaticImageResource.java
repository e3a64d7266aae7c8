/*
 * Renders a map image from Google static-map style query parameters: center, zoom, size, format
 * and scale. The resource only counts as existing when the map's default coordinate system is EPSG
 * 3857. getResourceContent parses the URL parameters, and checkUrlParamValid requires a
 * well-formed size. runArithMetic turns the rest into width, height, a reprojected center and a
 * map scale, then asks the map component for binary image data. Bad optional parameters fall back
 * to defaults rather than failing, while any exception in the request path becomes a 400 response.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

public class GoogleStaticImageResource extends ImageResource {
    private static final String CENTER_KEY = "center";

    private static final String ZOOM_KEY = "zoom";

    private static final String SIZE_KEY = "size";

    private static final String FORMAT_KEY = "format";

    private static final String SCALE_KEY = "scale";

    private static final double MAX_LATITUDE = 90.0;

    private static final double MIN_LATITUDE = -90.0;

    private static final double MAX_LONGITUDE = 180.0;

    private static final double MIN_LONGITUDE = -180.0;

    private static final int DEFAULT_SCALE = 1;

    private static final int TILE_PIXEL_SIZE = 256 ;

    private static final int DEFAULT_DPI = 96;

    private static final int MIN_ZOOM = 0;

    private static final int MAX_ZOOM = 23;

    /**
     * Scale values accepted by runArithMetic; any other value, or none, falls back to
     * DEFAULT_SCALE.
     */
    private static final int[] ALLOWED_SCALES = new int[] { 1, 2, 4 };

    /**
     * Returned by parseCenter when the text cannot be split into two numbers.
     */
    private static final Point2D ORIGIN = new Point2D(0, 0);

    public GoogleStaticImageResource(Context context, Request request, Response response) {
        super(context, request, response);

        // Only GET and HEAD are registered as supported operations.
        List<String> operations = new ArrayList<String>();
        operations.add("GET");
        operations.add("HEAD");
        addSupportedOperations(operations);
    }

    @Override
    public boolean isResourceExist() {
        // A map whose default coordinate system has any EPSG code other than 3857 is reported as
        // not existing.
        return super.isResourceExist() &&
            getDefaultMapParameter().prjCoordSys.epsgCode == 3857;
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> map = new HashMap<String, Class>();
        map.put(CENTER_KEY, String.class);
        map.put(ZOOM_KEY, String.class);
        map.put(SIZE_KEY, String.class);
        map.put(FORMAT_KEY, String.class);
        map.put(SCALE_KEY, String.class);
        return map;
    }


    @Override
    public Object getResourceContent() {
        // Parsing, validation and rendering share one try, so any exception, including the
        // HttpException from checkUrlParamValid, is replaced by a plain 400 with an empty message.
        try {
            Map<String, Object> objParams = getUrlParamObject();
            checkUrlParamValid(objParams);
            return runArithMetic(objParams);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "");
        }
    }

    @Override
    public Variant getPreferredVariant() {
        Variant variant = super.getPreferredVariant();
        variant.setMediaType(resolveImageMediaType());
        return variant;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        // Size is the only required parameter; center, zoom and scale are optional and get
        // defaults in runArithMetic.
        if (params.get(SIZE_KEY) == null || !isValidSize((String) params.get(SIZE_KEY), params.get(SCALE_KEY))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "");
        }
    }

    @Override
    protected Object runArithMetic(Map params) {
        // For example, scale=2 gives 2, while scale=3 or a missing scale gives 1.
        int scale = (params.get(SCALE_KEY) != null && NumberUtils.isParsable((String) params.get(SCALE_KEY)) && ArrayUtils.contains(ALLOWED_SCALES, Integer.valueOf((String) params.get(SCALE_KEY)))) ?
            Integer.parseInt((String) params.get(SCALE_KEY)) :
            DEFAULT_SCALE;
        String[] sizeStrArray = StringUtils.split((String) params.get(SIZE_KEY), "x");
        // Width and height are multiplied by scale and capped; "500x400" at scale 2 becomes 1000
        // by 800.
        int width = clampSize(Integer.parseInt(sizeStrArray[0]), scale);
        int height = clampSize(Integer.parseInt(sizeStrArray[1]), scale);
        // A missing zoom, or one outside 0..23, leaves zoom at 0.
        int zoom = 0;
        if (params.get(ZOOM_KEY) != null && isValidZoom((String) params.get(ZOOM_KEY))) {
            zoom = Integer.parseInt((String) params.get(ZOOM_KEY));
        }

        Map<String, Object> mapParams = new HashMap<String, Object>();
        mapParams.put("width", width);
        mapParams.put("height", height);
        // A missing or invalid center is put into the map as null.
        mapParams.put("center", (params.get(CENTER_KEY) != null && isValidCenter((String) params.get(CENTER_KEY))) ?
            parseCenter((String) params.get(CENTER_KEY)) :
            null);
        // 由缩放级别换算地图比例尺
        mapParams.put("scale", 6.5024 * scale * Math.pow(2.0, zoom) / 3.847201601815526E09);
        // The map scale put above doubles with each zoom step and grows linearly with scale. Zoom
        // 0 at scale 1 gives 6.5024 / 3.847201601815526E09, about 1.69E-9, and zoom 10 gives about
        // 1.73E-6.
        MapParameter mapParam = getMapParameterForCurrentRequest(mapParams);
        // Requests a binary result; the imageData of the returned MapImage is the response body.
        mapParam.returnType = ReturnType.BINARY;
        ImageOutputOption option = MappingUtil.getOutputOptionFormRequest(mapParams, this.getRequest());

        MapImage mapImage = null;
        try {
            mapImage = this.mapComponent.getMapImage(mapParam, option);
            // A null image, null image data or a MapException all yield a null body rather than an
            // error status.
            if (mapImage == null || mapImage.imageData == null) {
                return null;
            }
            return mapImage.imageData;
        } catch (MapException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获取返回的图片请求对应的媒体类型
     */
    private MediaType resolveImageMediaType() {
        // 输出格式由请求参数 format 指定
        Form form = getRequest().getResourceRef().getQueryAsForm();

        if (StringUtils.equalsIgnoreCase("jpg", form.getFirstValue(FORMAT_KEY))) {
            // 支持 jpg
            return MediaType.IMAGE_JPEG;
        } else if (StringUtils.equalsIgnoreCase("gif", form.getFirstValue(FORMAT_KEY))) {
            // 支持 gif
            return MediaType.IMAGE_GIF;
        } else {
            //默认输出png, 也可以是 format=png
            // 支持 png
            return MediaType.IMAGE_PNG;
        }
    }

    private boolean isValidCenter(String centerStr) {
        String[] latAndLong = StringUtils.split(centerStr, ",");
        // Center must be two parsable numbers, latitude first, each within its range; "40.7,-74.0"
        // passes and "95,10" fails on latitude.
        if (latAndLong.length != 2 || !NumberUtils.isParsable(latAndLong[0]) || !NumberUtils.isParsable(latAndLong[1])) {
            return false;
        }
        double latitude = Double.parseDouble(latAndLong[0]);
        double longitude = Double.parseDouble(latAndLong[1]);
        if (longitude < MIN_LONGITUDE || longitude > MAX_LONGITUDE || latitude < MIN_LATITUDE || latitude > MAX_LATITUDE) {
            return false;
        }
        return true;
    }

    private boolean isValidSize(String sizeString, Object scale) {
        String[] sizes = StringUtils.split(sizeString, "x");
        // Requires exactly two parts split on x. Zero is allowed and negatives are rejected, with
        // no upper bound here because clampSize caps the size later.
        if (sizes.length != 2 || !NumberUtils.isParsable(sizes[0]) || !NumberUtils.isParsable(sizes[1])) {
            return false;
        }
        // 获取宽高的具体数值.
        // 150x150,500x400,640x640
        int width = Integer.parseInt(sizes[0]);
        int height = Integer.parseInt(sizes[1]);
        if (width < 0 || height < 0) {
            return false;
        }
        return true;
    }

    private boolean isValidZoom(String zoomString) {
        // Zoom must parse and lie in 0..23 inclusive.
        return NumberUtils.isParsable(zoomString) && Integer.parseInt(zoomString) >= MIN_ZOOM && Integer.parseInt(zoomString) <= MAX_ZOOM;
    }

    private int clampSize(int size, int scale) {
        // The product with scale is capped at 640, 1280 or 2048 for scale 1, 2 or 4; for example,
        // 800 at scale 1 gives 640, and 600 at scale 4 gives 2048 instead of 2400.
        int result = size * scale;
        if (scale == DEFAULT_SCALE) {
            result = result > 640 ? 640 : result;
        } else if (scale == 2) {
            result = result > 1280 ? 1280 : result;
        } else if (scale == 4) {
            result = result > 2048 ? 2048 : result;
        }
        return result;
    }

    private Point2D parseCenter(String centerStr) {
        Point2D point2D = ORIGIN;
        String[] coor = StringUtils.split(centerStr, ",");
        // Empty or null text returns ORIGIN unconverted.
        if (ArrayUtils.isEmpty(coor)) {
            return point2D;
        }
        // 格式是: "latitude,longitude"
        if (coor.length == 2 && NumberUtils.isCreatable(coor[0]) && NumberUtils.isCreatable(coor[1])) {
            // 支持传递小数
            Point2D latLan = new Point2D(Double.parseDouble(coor[1]), Double.parseDouble(coor[0]));

            // Reprojected with EPSG 4326 as source and 3857 as target, the system isResourceExist
            // requires.
            PrjCoordSys srcPrj = PrjCoordSysConversionTool.getPrjCoordSys(4326);
            PrjCoordSys desPrj = PrjCoordSysConversionTool.getPrjCoordSys(3857);

            return CoordinateConversionTool.convert(Geometry.fromPoint2D(latLan), srcPrj, desPrj).points[0];
        } else {
            // 不合法时返回原点
            return point2D;
        }
    }

}
