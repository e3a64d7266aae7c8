/*
 * Serves a static map image of a requested size, zoom and center, for maps whose default
 * projection is EPSG 3857. getResourceContent reads the URL parameters and runs
 * checkUrlParamValid, which rejects bad zoom, size or center values with an HttpException. It then
 * calls runArithMetic, which fills in defaults and doubles the pixel size for scale 2.
 * runArithMetic also derives the resolution and map scale from the zoom, converts the center and
 * optional bbox from geographic degrees to Web Mercator metres, and asks mapComponent for PNG
 * bytes. Missing parameters fall back to the same defaults in both validation and rendering, so
 * the two stay consistent.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.BaiduResource;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.rest.util.TransformTool;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.TypedResourceManager;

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
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

public class BaiduStaticImageResource extends ImageResource {

    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_CENTER = "center";
    private static final String KEY_ZOOM = "zoom";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_BBOX = "bbox";

    /**
     * Screen resolution used together with 0.0254 metres per inch to turn a metres-per-pixel
     * resolution into a map scale.
     */
    private static final int DPI = 96;
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 300;
    /**
     * Upper limit for the requested width and height; the 1024 limit applies only when scale is 2.
     */
    private static final int TILE_SIZE = 512;
    private static final int TILE_SIZE_RETINA = 1024;
    private static final int DEFAULT_SCALE = 1;
    private static final int DEFAULT_ZOOM = 11;
    private static final int MIN_ZOOM = 3;
    private static final int MAX_ZOOM = 19;
    /**
     * Fallback center returned by urlEncode when the center string cannot be split into two
     * numbers; it is already in the projected units that urlEncode returns.
     */
    private static final Point2D DEFAULT_CENTER = new Point2D(12_958_019.980_044_378, 4_853_581.732_995_56);
    private static final int CENTER_PARSE_FORMAT = 0x003;
    private static final int WEB_MERCATOR_EPSG = 3857;
    private static final int WGS84_EPSG = 4326;

    /**
     * Supplies the localized messages carried by the validation exceptions.
     */
    private TypedResourceManager<BaiduResource> baiduResourceManager = new TypedResourceManager<>(BaiduResource.class);

    public BaiduStaticImageResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> operations = new ArrayList<>();
        operations.add("GET");
        operations.add("HEAD");
        addSupportedOperations(operations);
    }

    @Override
    public boolean isResourceExist() {
        // All view bounds and resolutions below are computed in Web Mercator metres, so the
        // resource only exists when the default map uses EPSG 3857.
        return super.isResourceExist() && getDefaultMapParameter().prjCoordSys.epsgCode == WEB_MERCATOR_EPSG;
    }

    @Override
    public Variant getPreferredVariant() {
        Variant variant = super.getPreferredVariant();
        variant.setMediaType(MediaType.IMAGE_PNG);
        return variant;
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        // checkUrlParamValid and runArithMetic cast these values with (Integer) and (String), so
        // the declared types must match those casts.
        Map<String, Class> arithParams = new HashMap<>();
        arithParams.put(KEY_WIDTH, Integer.TYPE);
        arithParams.put(KEY_HEIGHT, Integer.TYPE);
        arithParams.put(KEY_ZOOM, Integer.TYPE);
        arithParams.put(KEY_SCALE, Integer.TYPE);
        arithParams.put(KEY_CENTER, String.class);
        arithParams.put(KEY_BBOX, String.class);
        return arithParams;
    }

    /**
     * 覆盖父类处理一些错误参数问题
     *
     * @return 返回地图或者空白图
     */
    @Override
    public Object getResourceContent() {
        Map urlParamObject;
        try {
            // If parameter parsing fails, for example a non-integer width, a 1×1 blank image is
            // returned instead of an error. Validation failures from the next step still propagate
            // as HttpException.
            urlParamObject = getUrlParamObject();
        } catch (Exception e) {
            // 返回空图
            return TileTool.getBlankImageByte("", 1, 1, false);
        }
        checkUrlParamValid(urlParamObject);
        return this.runArithMetic(urlParamObject);
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        int zoom = params.get(KEY_ZOOM) == null ? DEFAULT_ZOOM : (Integer) params.get(KEY_ZOOM);
        if (zoom < MIN_ZOOM || zoom > MAX_ZOOM) {
            throw new HttpException(Status.SUCCESS_OK,
                                    baiduResourceManager.getMessage(BaiduResource.OUT_OF_RANGE, new Object[]{KEY_ZOOM}));
        }
        int scale = params.get(KEY_SCALE) == null ? DEFAULT_SCALE : (Integer) params.get(KEY_SCALE);
        // Limits are checked against the size before doubling. With scale 2, a width of 1000
        // passes the 1024 limit and is rendered at 2000 pixels.
        int tileSize = scale == 2 ? TILE_SIZE_RETINA : TILE_SIZE;
        int width = params.get(KEY_WIDTH) == null ? DEFAULT_WIDTH : (Integer) params.get(KEY_WIDTH);
        int height = params.get(KEY_HEIGHT) == null ? DEFAULT_HEIGHT : (Integer) params.get(KEY_HEIGHT);
        if (width > tileSize || width < 1) {
            throw new HttpException(Status.SUCCESS_OK,
                                    baiduResourceManager.getMessage(BaiduResource.OUT_OF_RANGE, new Object[]{KEY_WIDTH}));
        }
        if (height > tileSize || height < 1) {
            throw new HttpException(Status.SUCCESS_OK,
                                    baiduResourceManager.getMessage(BaiduResource.OUT_OF_RANGE, new Object[]{KEY_HEIGHT}));
        }
        if (params.get(KEY_CENTER) != null) {
            String centerStr = (String) params.get(KEY_CENTER);
            // String.split drops trailing empty strings, so "116.4," yields one element and fails
            // the count check.
            String[] arr = centerStr.split(",");
            if (arr.length != 2) {
                throw new HttpException(Status.SUCCESS_OK,
                                        baiduResourceManager.getMessage(BaiduResource.GET_GEOLOCATION_FAILURE, new Object[0]));
            } else if (!NumberUtils.isCreatable(arr[0]) || !NumberUtils.isCreatable(arr[1]) || isOutOfBounds(new Point2D(Double.valueOf(arr[0]), Double.valueOf(arr[1])))) {
                throw new HttpException(Status.SUCCESS_OK,
                                        baiduResourceManager.getMessage(BaiduResource.FORMAT_ERROR, new Object[]{KEY_CENTER}));
            }
        }
    }

    @Override
    protected Object runArithMetic(Map params) {
        int width = params.get(KEY_WIDTH) == null ? DEFAULT_WIDTH : (Integer) params.get(KEY_WIDTH);
        int height = params.get(KEY_HEIGHT) == null ? DEFAULT_HEIGHT : (Integer) params.get(KEY_HEIGHT);
        int scale = params.get(KEY_SCALE) == null ? DEFAULT_SCALE : (Integer) params.get(KEY_SCALE);
        int zoom = params.get(KEY_ZOOM) == null ? DEFAULT_ZOOM : (Integer) params.get(KEY_ZOOM);
        // 把中心点字符串转换成EPSG为3857的二维点
        Point2D center = params.get(KEY_CENTER) == null ? null : urlEncode((String) params.get(KEY_CENTER));

        // Doubling happens only after validation. Raising the zoom by one halves the resolution,
        // so twice the pixels cover the same ground. At zoom 19 the zoom cannot rise, so the
        // covered area doubles instead.
        width = applyScale(width, scale);
        height = applyScale(height, scale);
        zoom = adjustZoomForScale(zoom, scale);

        Map mapParams = new HashMap<>();
        mapParams.put(KEY_WIDTH, width);
        mapParams.put(KEY_HEIGHT, height);
        mapParams.put(KEY_CENTER, center);
        // 地图比例尺
        double resolutionInMeter = Math.pow(2, 19 - zoom - 1.0);
        // At zoom 11 this is 0.0254 / (128 × 96), about 2.07e-6, or roughly 1:483,780.
        double mapScale = 0.0254 / (resolutionInMeter * DPI);
        mapParams.put(KEY_SCALE, mapScale);
        // bbox
        Rectangle2D viewBounds = computeViewBounds((String) params.get(KEY_BBOX), width, height, resolutionInMeter);
        mapParams.put("viewBounds", viewBounds);

        MapParameter mapParameter = this.getMapParameterForCurrentRequest(mapParams);
        // Binary return type, so the result carries raw image bytes, which are returned as is.
        mapParameter.returnType = ReturnType.BINARY;
        ImageOutputOption imageOutputOption = MappingUtil.getOutputOptionFormRequest(mapParams, this.getRequest());
        try {
            MapImage mapImage = mapComponent.getMapImage(mapParameter, imageOutputOption);
            if (mapImage != null && mapImage.imageData != null) {
                return mapImage.imageData;
            }
            // Null is returned both when the component produces no image data and, below, when it
            // throws MapException.
            return null;
        } catch (MapException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int applyScale(int num, int scale) {
        if (scale == 2) {
            num = num * 2;
        }
        return num;
    }

    private static int adjustZoomForScale(int zoom, int scale) {
        if (scale == 2 && zoom < MAX_ZOOM) {
            zoom = zoom + 1;
        }
        return zoom;
    }

    /**
     * 把经纬度字符串转换成EPSG为3857的二维点
     *
     * @param center 经纬度坐标字符串
     * @return EPSG为3857的二维点
     */
    private static Point2D urlEncode(String center) {
        // 当参数发生异常时，返回默认值的二维点
        Point2D default2DPoint = DEFAULT_CENTER;
        // StringUtils.split skips empty tokens and returns null for null input; ArrayUtils.isEmpty
        // covers both cases.
        String[] arr = StringUtils.split(center, ",");
        if (ArrayUtils.isEmpty(arr)) {
            return default2DPoint;
        }
        if (arr.length != 2
                || !NumberUtils.isCreatable(arr[0])
                || !NumberUtils.isCreatable(arr[1])) {
            return default2DPoint;
        }

        // 点转换，由WGS84(4326)转至3857
        Point2D centerPoint = TransformTool.parseCenter(CENTER_PARSE_FORMAT, arr[1] + "," + arr[0]);
        PrjCoordSys source = PrjCoordSysConversionTool.getPrjCoordSys(WGS84_EPSG);
        PrjCoordSys tar = PrjCoordSysConversionTool.getPrjCoordSys(WEB_MERCATOR_EPSG);
        return CoordinateConversionTool.convert(Geometry.fromPoint2D(centerPoint), source, tar).points[0];
    }

    private Rectangle2D computeViewBounds(String bbox, int width, int height, double resolutionInMeter) {
        if (!isValidBbox(bbox)) {
            return null;
        }
        // isValidBbox has already ensured exactly two numeric pairs, so the indexing below cannot
        // go out of range.
        String[] points = StringUtils.split(bbox, ";");
        String[] pointSW = StringUtils.split(points[0], ",");
        String[] pointNE = StringUtils.split(points[1], ",");
        Point2D pointSWD = TransformTool.parseCenter(CENTER_PARSE_FORMAT, pointSW[1] + "," + pointSW[0]);
        Point2D pointNED = TransformTool.parseCenter(CENTER_PARSE_FORMAT, pointNE[1] + "," + pointNE[0]);
        PrjCoordSys source = PrjCoordSysConversionTool.getPrjCoordSys(WGS84_EPSG);
        PrjCoordSys tar = PrjCoordSysConversionTool.getPrjCoordSys(WEB_MERCATOR_EPSG);
        pointSWD = CoordinateConversionTool.convert(Geometry.fromPoint2D(pointSWD), source, tar).points[0];
        pointNED = CoordinateConversionTool.convert(Geometry.fromPoint2D(pointNED), source, tar).points[0];
        // Only the bbox midpoint is used; the extent comes from pixel size × resolution. For
        // example, 400×300 at zoom 11 gives 51,200 m by 38,400 m around that midpoint.
        Point2D middlePoint = (new Rectangle2D(pointSWD, pointNED)).center();
        double boundsWidth = width * resolutionInMeter;
        double boundsHeight = height * resolutionInMeter;
        return new Rectangle2D(middlePoint.x - 0.5 * boundsWidth, middlePoint.y - 0.5 * boundsHeight,
                               middlePoint.x + 0.5 * boundsWidth, middlePoint.y + 0.5 * boundsHeight);
    }

    private static boolean isValidBbox(String bbox) {
        String[] points = StringUtils.split(bbox, ";");
        // A null or empty bbox string is treated as invalid.
        if (ArrayUtils.isEmpty(points)) {
            return false;
        }
        if (points.length != 2) {
            return false;
        }
        String[] pointSW = StringUtils.split(points[0], ",");
        if (pointSW.length != 2
                || !NumberUtils.isCreatable(pointSW[0])
                || !NumberUtils.isCreatable(pointSW[1])) {
            return false;
        }
        String[] pointNE = StringUtils.split(points[1], ",");
        if (pointNE.length != 2
                || !NumberUtils.isCreatable(pointNE[0])
                || !NumberUtils.isCreatable(pointNE[1])) {
            return false;
        }
        // Each pair is checked with the same first-number ±180, second-number ±90 rule as the
        // center.
        Point2D pointPair0 = new Point2D(Double.valueOf(pointSW[0]), Double.valueOf(pointSW[1]));
        Point2D pointPair1 = new Point2D(Double.valueOf(pointNE[0]), Double.valueOf(pointNE[1]));
        if (isOutOfBounds(pointPair0) || isOutOfBounds(pointPair1)) {
            return false;
        }
        // The first pair must be strictly less than the second on both axes; equal or reversed
        // corners are rejected.
        if (pointPair0.x >= pointPair1.x || pointPair0.y >= pointPair1.y) {
            return false;
        }
        return true;
    }

    private static boolean isOutOfBounds(Point2D point) {
        // Both bounds are exclusive, so a value of exactly 180 or −90 counts as out of bounds.
        if (point.x >= 180 || point.x <= -180) {
            return true;
        } else if (point.y >= 90 || point.y <= -90) {
            return true;
        }
        return false;
    }
}
