/*
 * Turns a tile request into the image-service parameters that render that tile, plus small request
 * helpers. getImageServiceParameter takes the current map status for a collection and works out
 * the tile address: either the z, x and y given, or a stored "z,y,x" view-all triple when x and y
 * are both -1. It passes that status through getOutputParamFormRequest, which applies the
 * projection through handlePrjCoordSysParam and sets the scale, and through getTileInfo, which
 * caches a TileInfo per projection, scale and name in a servlet-context map. It then places the
 * tile as a square on the projection's global grid. The globalBound field is instance state that
 * each getImageServiceParameter call overwrites and then reads. The other methods build the JPG
 * request URL, the SQL display filter, the z/x/y map and the output format.
 */
package com.torrerio.services.restjsr.resources.impl;

import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.impl.ImageImpl;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.restjsr.commontypes.TileBoundsKey;
import com.torrerio.services.restjsr.commontypes.TileInfo;
import com.torrerio.services.restjsr.util.ImageServiceRestUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LargeDouble;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

/**
 * 切图资源基类
 */

public class ImageServiceTileImageResourceBase extends ImageServiceResourceBase {


    /**
     * 全球范围bounds
     */
    protected Rectangle2D globalBound = null;

    ImageServiceTileImageResourceBase(ServletConfig config) {
        super(config);
    }

    /**
     * Builds the parameters for one square tile. Its side in map units is the global width divided
     * by 2^z, and it is measured from the top-left corner of the projection's global bounds.
     */
    protected ImageServiceParameter getImageServiceParameter(String collectionId, int z, int x, int y, int width, int height, double scale) throws ImageException {

        ImageServiceParameter parameter = getCurrentMapStatus(collectionId);

        int epsgCode = parameter.prjCoordSys.epsgCode;
        // Overwritten on every call, so later reads of globalBound see the bounds of the last
        // projection handled.
        globalBound = ImageServiceRestUtil.getGlobalBounds(epsgCode);

        // x and y both -1 ask for the whole-map view. The stored triple is computed once from the
        // collection bounds and reused while it is non-blank.
        if (x == -1 && y == -1) {
            parameter.viewEntireParams = StringUtils.isBlank(parameter.viewEntireParams) ? ImageServiceRestUtil.getViewEntireParams(
                    parameter.bounds, globalBound, epsgCode) : parameter.viewEntireParams;
            parameter.customParams = parameter.viewEntireParams;
            // The triple is in z,y,x order. When it has exactly three parts, the caller's scale is
            // replaced by the scale of level z in lodInfos.
            String[] split_viewAll = parameter.viewEntireParams.split(",");
            if (split_viewAll.length == 3) {
                z = Integer.parseInt(split_viewAll[0]);
                y = Integer.parseInt(split_viewAll[1]);
                x = Integer.parseInt(split_viewAll[2]);
                scale = lodInfos.get(z).scale;
            }
            parameter.customParams = z + "," + y + "," + x;
        } else {
            // 手动覆盖 cache中 customParams 的参数 用于 x y 计算
            parameter.customParams = z + "," + y + "," + x;
        }

        // Tile side in map units. For example, z=2 gives a quarter of the global width.
        double width_cur = ImageServiceRestUtil.getGlobalWidth(epsgCode) / Math.pow(2, z);

        // The map's own prjCoordSys is passed, so a non-null system always reaches
        // handlePrjCoordSysParam and takes its dynamic-projection branch.
        ImageServiceParameter tempParam = getOutputParamFormRequest(parameter, scale, parameter.prjCoordSys);
        TileInfo tileBounds = getTileInfo(collectionId, scale, width, tempParam, image);

        // Falls back to (0,0) when the EPSG code has no known global bounds.
        Point2D originPoint = new Point2D(0, 0);
        if (this.globalBound != null) {
            originPoint = new Point2D(globalBound.getLeft(), globalBound.getTop());
        }

        // Columns grow rightward from the origin and rows grow downward, so top is subtracted.
        // With origin (-100,100), side 50, x=1 and y=2, left is -50 and top is 0.
        double lefo = LargeDouble.add(originPoint.x, LargeDouble.multi(x, width_cur));
        double topo = LargeDouble.sub(originPoint.y, LargeDouble.multi(y, width_cur));

        // (2·left + side)/2 equals left + side/2. In the example above the centre is (-25,-25).
        double center_xo = LargeDouble.divide(LargeDouble.add(LargeDouble.multi(2, lefo), width_cur), 2);
        double center_yo = LargeDouble.divide(LargeDouble.sub(LargeDouble.multi(2, topo), width_cur), 2);

        tempParam.center = new Point2D(center_xo, center_yo);
        tempParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        tempParam.bounds = globalBound;
        // The tile's square extent, from (left, top−side) to (left+side, top): (-50,-50) to (0,0)
        // in the example.
        tempParam.viewBounds = new Rectangle2D(lefo, topo - width_cur, lefo + width_cur, topo);
        tempParam.returnImage = true;
        // The pixel viewport is width by height, with its origin at (0,0).
        tempParam.viewer.leftTop = new Point(0, 0);
        tempParam.viewer.rightBottom = new Point(width, height);
        return tempParam;
    }

    /**
     * With a target projection, the parameter is checked for compatibility and rebuilt in that
     * projection. With none, it is a plain copy, so callers never change initialParam.
     */
    protected ImageServiceParameter handlePrjCoordSysParam(ImageServiceParameter initialParam, PrjCoordSys prjCoordSys) {


        ImageServiceParameter stateParameter = null;
        if (prjCoordSys != null) {
            checkPrjCoordSysCompatible(initialParam.prjCoordSys, prjCoordSys);
            stateParameter = createDynamicProjectionParameter(initialParam, prjCoordSys);
            // createDynamicProjectionParameter forces returnImage to false, so the caller's choice
            // is put back here. The coordinate unit follows the new system.
            stateParameter.returnImage = initialParam.returnImage;
            stateParameter.coordUnit = stateParameter.prjCoordSys.coordUnit;
        }
        if (stateParameter == null) {
            stateParameter = new ImageServiceParameter(initialParam);
        }
        return stateParameter;

    }

    /**
     * Copies the parameter, switches on dynamic projection to prjCoordSys and disables custom
     * entire bounds. Valid view bounds are reprojected, and the copy is then rectified by those
     * bounds rather than by centre and scale.
     */
    private static ImageServiceParameter createDynamicProjectionParameter(ImageServiceParameter initialParameter, PrjCoordSys prjCoordSys) {


        ImageServiceParameter result = new ImageServiceParameter(initialParameter);
        result.dynamicProjection = true;
        result.prjCoordSys = prjCoordSys;
        result.returnImage = false;
        result.customEntireBoundsEnabled = false;

        if ((result.viewBounds != null) && result.viewBounds.isValid()) {
            Rectangle2D newViewBounds;
            // The point-wise conversion by EPSG codes is used only when both the source type and
            // the target code are custom. Every other case goes through CoordinateConversionTool
            // with full coordinate systems.
            if (CloudTransformationUtil.isCustomDataPrjCoordSysType(initialParameter.customPrjCoordSysType) &&
                    CloudTransformationUtil.isCustomEpsgCode(prjCoordSys.epsgCode)) {
                newViewBounds = convertViewBounds(result.viewBounds, initialParameter.prjCoordSys.epsgCode, prjCoordSys.epsgCode);
            } else {
                newViewBounds = CoordinateConversionTool.convert(result.viewBounds, initialParameter.prjCoordSys, prjCoordSys);
            }
            result.viewBounds = newViewBounds;

            result.rectifyType = RectifyType.BYVIEWBOUNDS;
        }
        return result;
    }

    /**
     * Reprojects only the two corners, leftBottom and rightTop. A null rectangle throws, and equal
     * codes return the same instance.
     */
    private static Rectangle2D convertViewBounds(Rectangle2D viewBounds, int sourceCode, int epsgCode) {

        if (viewBounds == null) {
            throw new IllegalArgumentException("bounds null");
        }
        if (sourceCode == epsgCode) {
            return viewBounds;
        }
        CloudTransformationUtil.ConvertType type = CloudTransformationUtil.parseConvertTypeFromCode(sourceCode, epsgCode);
        Point2D leftBottom = CloudTransformationUtil.convert(viewBounds.leftBottom, type);
        Point2D rightTop = CloudTransformationUtil.convert(viewBounds.rightTop, type);
        return new Rectangle2D(leftBottom, rightTop);
    }

    /**
     * The ".jpg" suffix is appended to the request path. The whole query string, separators
     * included, is URL-encoded as one value.
     */
    protected String getRequestImageURLString(HttpServletRequest httpRequest) {


        String uri = httpRequest.getRequestURI();
        String jpgUri = uri + ".jpg";

        String queryString = httpRequest.getQueryString();
        if (StringUtils.isNotEmpty(queryString)) {
            return jpgUri + "?" + encodeQueryString(queryString);
        } else {
            return jpgUri;
        }
    }

    /**
     * Encodes as UTF-8. If that encoding is reported unsupported, the exception is logged at debug
     * level and the raw string is returned.
     */
    private static String encodeQueryString(String queryString) {


        try {
            // URLEncoder 将空格编码为 +，这里改为 %20
            return URLEncoder.encode(queryString, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            locLogger.debug(e.getMessage(), e);
            return queryString;
        }
    }

    /**
     * When either side is a non-earth system, the two must be equal or a 400 HttpException is
     * thrown. A user-defined target must also carry a geographic coordSystem.
     */
    private static void checkPrjCoordSysCompatible(PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {


        if (PrjCoordSysType.PCS_NON_EARTH.equals(sourcePrjCoordSys.type) ||
                PrjCoordSysType.PCS_NON_EARTH.equals(targetPrjCoordSys.type)) {
            if (!sourcePrjCoordSys.equals(targetPrjCoordSys)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(ImageServiceResource.MAPPING_UTIL_ENSURE_DYNANMIC_PROJECTION_VOLID_UNSUPPORTED,
                                String.valueOf(targetPrjCoordSys.epsgCode)));
            }
            locLogger.debug(resource.getMessage(ImageServiceResource.MAPPING_UTIL_GEODETIC));
        }
        if (PrjCoordSysType.PCS_USER_DEFINED.equals(targetPrjCoordSys.type)) {
            if (null == targetPrjCoordSys.coordSystem) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource
                        .getMessage(ImageServiceResource.MAPPING_UTIL_ENSURE_DYNANMIC_PROJECTION_VOLID_NO_GEO_COORD_SYS));
            }
        }
    }

    /**
     * A null map status throws IllegalArgumentException. The scale is overridden only when
     * positive, so 0 or a negative value keeps the status's scale. Rectification is always by
     * centre and scale.
     */
    public ImageServiceParameter getOutputParamFormRequest(ImageServiceParameter currentMapStatus, double scale, PrjCoordSys prjCoordSys) {


        if (currentMapStatus == null) {
            throw new IllegalArgumentException(resource.getMessage(ImageServiceResource.PARAM_NULL, ("currentParam")));
        }

        ImageServiceParameter baseParam = handlePrjCoordSysParam(currentMapStatus, prjCoordSys);
        ImageServiceParameter tempParam = new ImageServiceParameter(baseParam);

        if (scale > 0) {
            tempParam.scale = scale;
        }
        tempParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;

        return tempParam;
    }

    /**
     * 先从缓存中获取瓦片信息，没有则调用ImageService接口出图计算并缓存
     *
     * @param collectionId   集合id
     * @param scale          比例尺
     * @param tileSize       瓦片大小
     * @param tempParam      ImageService接口请求参数
     * @param image          ImageService接口实例
     * @return 瓦片信息
     * @throws ImageException 出图失败
     */
    public TileInfo getTileInfo(String collectionId, double scale, int tileSize, ImageServiceParameter tempParam, ImageImpl image) throws ImageException {
        // The cache lives in the servlet context, so all requests in the application share it. It
        // is created on first use, or when the attribute holds some other type.
        ServletContext servletContext = getServletConfig().getServletContext();
        Object resObj = servletContext.getAttribute("resolutionMap");
        if (!(resObj instanceof ConcurrentHashMap)) {
            servletContext.setAttribute("resolutionMap", new ConcurrentHashMap<TileBoundsKey, TileInfo>());
        }
        ConcurrentHashMap<TileBoundsKey, TileInfo> resolutionMap = (ConcurrentHashMap<TileBoundsKey, TileInfo>) servletContext.getAttribute("resolutionMap");
        // Entries are keyed by projection, scale and map name. A tile size that differs for the
        // same key still gets the cached entry.
        TileBoundsKey key = new TileBoundsKey(tempParam.prjCoordSys, scale, tempParam.name);
        TileInfo get = resolutionMap.get(key);
        if (get != null) {
            return get;
        } else {
            // Keeps the cache bounded by dropping every entry once it reaches 100, not just the
            // oldest.
            if (resolutionMap.size() >= 100) {
                resolutionMap.clear();
            }
            // A trial render centred on (0,0) at the requested scale, with caching, visible-scale
            // limits and image output turned off. Only the resulting view bounds and map bounds
            // are used.
            ImageServiceParameter imageClientParam = new ImageServiceParameter(tempParam);
            imageClientParam.viewer = new Rectangle(0, 0, tileSize, tileSize);
            imageClientParam.scale = scale;
            imageClientParam.cacheEnabled = false;
            imageClientParam.visibleScalesEnabled = false;
            imageClientParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
            imageClientParam.returnImage = false;
            imageClientParam.center = new Point2D(0, 0);
            ImageOutputOption push = new ImageOutputOption();
            ImageServiceImage imageServiceImage = image.getImageServiceImage(imageClientParam, push);
            if (imageServiceImage != null && imageServiceImage.imageServiceParameter != null && imageServiceImage.imageServiceParameter.viewBounds != null) {
                Rectangle2D viewBounds2D = imageServiceImage.imageServiceParameter.viewBounds;
                Rectangle2D boundsRect = imageServiceImage.imageServiceParameter.bounds;
                // The resolution is the rendered view width divided by the tile size, to 22
                // digits. For example, 2560 map units over 256 pixels gives 10 units per pixel.
                TileInfo tileInfo = new TileInfo(boundsRect, LargeDouble.divide(viewBounds2D.width(), tileSize, 22));
                resolutionMap.put(key, tileInfo);
                return tileInfo;
            }
        }
        // Reached only when the trial render gives no image, no parameter or no view bounds. In
        // that case nothing is cached.
        throw new IllegalStateException(resource.getMessage(ImageServiceResource.GET_TILE_BOUNDS_FAILED, collectionId, String.valueOf(scale)));
    }

    /**
     * 由过滤条件、SmID 列表和 SmFileName 列表拼接显示过滤条件，各部分以 AND 连接
     *
     * @param sqlFilter    原始过滤条件
     * @param spatialIds   逗号分隔的 SmID 列表
     * @param spatialNames 逗号分隔的 SmFileName 列表
     * @return 显示过滤条件
     */
    protected String getDisplayFilter(String sqlFilter, String spatialIds, String spatialNames) {
        // Joins the parts with " AND ". For example, sqlFilter "A=1", ids "3, 5" and blank names
        // give "A=1 AND  SmID IN (3,5)".
        String displayFilter = "";
        if (org.apache.commons.lang.StringUtils.isNotBlank(sqlFilter)) {
            displayFilter = sqlFilter;
        }
        if (org.apache.commons.lang.StringUtils.isNotBlank(displayFilter)) {
            displayFilter += " AND ";
        }
        if (org.apache.commons.lang.StringUtils.isNotBlank(spatialIds)) {
            // The IDs are rebuilt by toIdList as parsed numbers, not inserted as given.
            displayFilter = String.format("%s SmID IN (%s) AND ", displayFilter, toIdList(spatialIds));
        }
        // When both ids and names are present, the two IN clauses are joined by AND; a trailing
        // AND after the ids is stripped at the end when no names follow.
        if (org.apache.commons.lang.StringUtils.isNotBlank(spatialNames)) {
            // 转义单引号，防止名称中的引号破坏 SQL 字面量
            String escapedNames = spatialNames.replace("'", "''");
            String queryName = "";
            if (escapedNames.contains(",")) {
                queryName = String.format("'%s'", escapedNames.replace(",", "','"));
            } else {
                queryName = String.format("'%s'", escapedNames);
            }
            displayFilter = String.format("%s SmFileName IN (%s)", displayFilter, queryName);
        }

        if (displayFilter.endsWith(" AND ")) {
            displayFilter = displayFilter.substring(0, displayFilter.length() - " AND ".length());
        }
        return displayFilter;
    }

    /**
     * Blank entries are skipped, so "1,,2" gives "1,2". A non-numeric entry throws
     * NumberFormatException out of getDisplayFilter.
     */
    private static String toIdList(String spatialIds) {
        StringBuilder ids = new StringBuilder();
        for (String id : spatialIds.split(",")) {
            String trimmed = id.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(Long.parseLong(trimmed));
        }
        return ids.toString();
    }

    protected static void setZXY(int x, int y, int z, String customParams, Map<String, Object> map) {
        // A three-part customParams in z,y,x order overrides the given x, y and z. If parsing
        // fails partway, values already parsed stay overridden, and the error is only logged.
        if (!StringUtils.isEmpty(customParams)) {
            try {
                String[] split_viewAll = customParams.split(",");
                if (split_viewAll.length == 3) {
                    z = Integer.parseInt(split_viewAll[0].trim());
                    y = Integer.parseInt(split_viewAll[1].trim());
                    x = Integer.parseInt(split_viewAll[2].trim());
                }
            } catch (NumberFormatException e) {
                locLogger.error(resource.getMessage(ImageServiceResource.TILE_IMAGE_ZXY_ERROR));
            }
        }
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
    }

    /**
     * Matches MIME types case-insensitively. Empty, null or unknown values give JPG.
     */
    protected OutputFormat getOutputFormat(String outFormat) {
        OutputFormat outputFormat = OutputFormat.JPG;
        if (!StringUtils.isEmpty(outFormat)) {
            if (outFormat.equalsIgnoreCase("image/png")) {
                outputFormat = OutputFormat.PNG;
            } else if (outFormat.equalsIgnoreCase("image/webp")) {
                outputFormat = OutputFormat.WEBP;
            }
        }
        return outputFormat;
    }
}
