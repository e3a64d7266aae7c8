/*
 * Handles an ArcGIS-style export-map request for one named map and returns either raw image bytes
 * or a description of a rendered image. The constructor resolves the map name and map component
 * from the request, and the request methods use both. runArithMetic first calls buildMapParameter,
 * which turns bbox, bboxSR, imageSR, size and transparent into a MapParameter. It then replaces
 * the layers with those chosen by filterLayers, sets the center and scale, and asks the map
 * component for the image. The image's lastModified is kept in a field that getLastModified
 * reports, and getPreferredMediaType picks the response type from the f and format query values.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISLayerInfo;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.agsrest.util.ArcGISUtils;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

public class ArcGISExportResource extends SimpleAlgorithmResultResourceBase {

    /**
     * Keys of the request parameter map; createArithParamClassMappings declares the type expected
     * for each of them.
     */
    private static final String BBOX_PARAM = "bbox";
    private static final String BBOX_SR_PARAM = "bboxSR";
    private static final String SIZE_PARAM = "size";
    private static final String IMAGE_SR_PARAM = "imageSR";
    private static final String WIDTH_PARAM = "width";
    private static final String HEIGHT_PARAM = "height";
    private static final String TRANSPARENT_PARAM = "transparent";
    /**
     * Public keys; VIEWBOUNDS_STR, like WIDTH_PARAM and HEIGHT_PARAM, keys the map that
     * buildMapParameter hands to getOutputParamFormRequest.
     */
    public static final String PRJCOORDSYSPARAM = "prjCoordSys";
    public static final String VIEWBOUNDS_STR = "viewBounds";

    private static final String LAYERS_PARAM = "layers";
    private static final String LAYER_DEFS_PARAM = "layerDefs";

    /**
     * Starts at construction time and is replaced by the rendered image's timestamp, so it only
     * changes when getMapImage returns an image.
     */
    private long lastModified = System.currentTimeMillis();
    /**
     * Resolves the localized error messages for the HTTP 400 responses thrown below.
     */
    private ResourceManager resourceManager = new TypedResourceManager(AGSResource.class);
    private MappingUtil mappingUtil = new MappingUtil(this);
    private Map mapComponent;
    protected String mapName;

    public ArcGISExportResource(Context context, final Request request,
            final Response response) {
        super(context, request, response);
        // The map name must be resolved first, because the component lookup on the next line is
        // keyed by it.
        mapName = mappingUtil.getMapName(request);
        mapComponent = mappingUtil.getMapComponent(mapName);
    }

    @Override
    protected void checkUrlParamValid(java.util.Map params) {

        // bbox is the only required parameter; without it the request is rejected with 400 before
        // any other check.
        if (!params.containsKey(BBOX_PARAM)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, new Object[] { "ExportMap",
                            BBOX_PARAM }));
        }

        // bbox验证
        String bbox = (String) params.get(BBOX_PARAM);
        // Exactly four comma-separated parts are required, e.g. "-180,-90,180,90"; "1,2,3" or
        // "1,2,3,4,5" gives 400.
        String[] bboxStr = bbox.split(",");
        if (bboxStr.length != 4) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, new Object[] { "ExportMap",
                            BBOX_PARAM }));
        }

        // Each part must be a number as NumberUtils.isCreatable reads it, so "1e3" passes and
        // "abc" fails; the other parameters are not checked here.
        if (!NumberUtils.isCreatable(bboxStr[0]) || !NumberUtils.isCreatable(bboxStr[1])
                || !NumberUtils.isCreatable(bboxStr[2]) || !NumberUtils.isCreatable(bboxStr[3])) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, new Object[] { "ExportMap",
                            BBOX_PARAM }));
        }

    }

    /**
     * Declares the type of each parameter; transparent is the only non-String entry, and
     * buildMapParameter casts its value to Boolean accordingly.
     */
    protected java.util.Map<String, Class> createArithParamClassMappings() {
        java.util.Map mappings = new HashMap<String, Class>();
        mappings.put(BBOX_PARAM, String.class);
        mappings.put(BBOX_SR_PARAM, String.class);
        mappings.put(SIZE_PARAM, String.class);
        mappings.put(TRANSPARENT_PARAM, boolean.class);
        mappings.put(LAYERS_PARAM, String.class);
        mappings.put(IMAGE_SR_PARAM, String.class);
        mappings.put(LAYER_DEFS_PARAM, String.class);
        return mappings;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public Variant getPreferredVariant() {
        Variant variant = new Variant();
        variant.setMediaType(getPreferredMediaType());
        return variant;
    }

    /**
     * Chooses the response type from the f query value, which defaults to "image" when missing or
     * blank, and from the image format.
     */
    private MediaType getPreferredMediaType() {
        Form queryAsForm = this.getRequest().getResourceRef().getQueryAsForm();

        // 获取用户请求中的后缀名
        String format = "image";
        if (StringUtils.isNotBlank(queryAsForm.getFirstValue("f"))) {
            format = queryAsForm.getFirstValue("f");
        }
        MediaType mediaType = MediaType.IMAGE_PNG;
        String imageFormat = getImageFormat();
        // For image output the type follows the format value, e.g. format=jpg gives image/jpeg; a
        // format outside png, jpg, bmp and gif keeps image/png.
        if (StringUtils.endsWithIgnoreCase("image", format)) {
            // 当用户请求图片时，返回类型与format一致
            if (StringUtils.equalsIgnoreCase(imageFormat, "png")) {
                mediaType = MediaType.IMAGE_PNG;
            } else if (StringUtils.equalsIgnoreCase(imageFormat, "jpg")) {
                mediaType = MediaType.IMAGE_JPEG;
            } else if (StringUtils.equalsIgnoreCase(imageFormat, "bmp")) {
                mediaType = MediaType.IMAGE_BMP;
            } else if (StringUtils.equalsIgnoreCase(imageFormat, "gif")) {
                mediaType = MediaType.IMAGE_GIF;
            }
        } else if (StringUtils.endsWithIgnoreCase("html", format)) {
            mediaType = MediaType.TEXT_HTML;
        } else if (StringUtils.endsWithIgnoreCase("json", format)) {
            mediaType = MediaType.APPLICATION_JSON;
        } else if (StringUtils.endsWithIgnoreCase("pjson", format)) {
            mediaType = new MediaType("application/rjson");
        }

        return mediaType;
    }

    @Override
    protected Object runArithMetic(final java.util.Map<String, Object> urlParams) {
        Object result = null;
        try {
            MapParameter mapParameter = null;
            mapParameter = buildMapParameter(urlParams);

            // 判断返回的类型，直接获取发布地图还是获取地图图片
            if (mappingUtil.returnImageInfo()) {
                mapParameter.returnType = ReturnType.URL;
                urlParams.put("imageFormat", getImageFormat());
            } else {
                mapParameter.returnType = ReturnType.BINARY;
            }

            // 计算回复中需要的信息
            Rectangle2D viewBounds = mapParameter.viewBounds;
            MapParameter defaultMapParam = getDefaultMapParameter();
            // Layers always start from the map's default parameter, not from whatever the request
            // mapping produced, and are then narrowed by the layers and layerDefs values.
            List<Layer> copyLayers = defaultMapParam.layers;
            mapParameter.layers = filterLayers(copyLayers, (String) urlParams.get(LAYERS_PARAM),
                    (String) urlParams.get(LAYER_DEFS_PARAM));
            // 如果对图层进行了过滤，需要把中心点更新
            mapParameter.center = mapParameter.viewBounds.center();
            // The first argument to getScale is map units per pixel: a bbox 1000 units wide
            // rendered 500 pixels wide gives 2. It is passed together with the default scale and
            // the default units per pixel, and the reciprocal of the result is stored.
            mapParameter.scale = 1
                    / ArcGISUtils.getScale(viewBounds.width() / mapParameter.viewer.getWidth(),
                            defaultMapParam.scale, defaultMapParam.viewBounds.width()
                                    / defaultMapParam.viewer.getWidth());
            // 调用算法获取数据
            ImageOutputOption outputOption = MappingUtil.getOutputOptionFormRequest(urlParams,
                    getRequest());
            MapImage mapImage = mapComponent.getMapImage(mapParameter, outputOption);
            // When no image is produced the method returns null and lastModified is left
            // unchanged.
            if (mapImage == null) {
                return null;
            }
            this.lastModified = mapImage.lastModified;

            // 包装成为返回的数据
            if (mappingUtil.returnImageInfo()) {
                // 修改URL
                if (mapImage.imageUrl != null) {
                    // The URL is adjusted with the current request's port and host domain before
                    // it is reported.
                    mapImage.imageUrl = HttpUtil.replacePortPart(mapImage.imageUrl, this
                            .getRequest());
                    mapImage.imageUrl = Tool.replaceIPPart(mapImage.imageUrl,
                            getRequest().getResourceRef().getHostDomain());
                }
                result = buildExportResult(mapParameter, mapImage.imageUrl);
            } else if (mapImage.imageData != null) {
                result = mapImage.imageData;
            }

        } catch (MapException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        } catch (JSONException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }

        return result;
    }

    /**
     * 构造导出结果.
     */
    private java.util.Map<String, Object> buildExportResult(MapParameter mapParameter, String imageUrl) {
        // Builds the JSON-style reply with href, width, height, extent and scale.
        java.util.Map<String, Object> result = new HashMap<String, Object>();
        // 图片地址
        result.put("href", imageUrl);
        // 图片宽度
        result.put("width", mapParameter.viewer.getWidth());
        // 图片高度
        result.put("height", mapParameter.viewer.getHeight());
        // 图片范围和图片对应的空间参考
        int epsgCode = mapParameter.prjCoordSys.epsgCode;
        Rectangle2D viewBounds = mapParameter.viewBounds;
        result.put("extent", new ArcGISMapExtend(viewBounds, new ArcGISSpatialReference(epsgCode,
                PrjCoordSysConversionTool.toWKTWithoutEPSGAuthority(mapParameter.prjCoordSys))));
        // 计算该视图的比例尺
        MapParameter defaultParam = getDefaultMapParameter();
        // Same formula as in runArithMetic, recomputed from the final parameter so that the
        // reported scale matches the rendered view.
        double scale = 1 / ArcGISUtils.getScale(
                viewBounds.width() / mapParameter.viewer.getWidth(), defaultParam.scale,
                defaultParam.viewBounds.width() / defaultParam.viewer.getWidth());
        result.put("scale", scale);
        return result;
    }

    /**
     * 构造MapParameter对象.
     */
    private MapParameter buildMapParameter(java.util.Map<String, Object> param) throws JSONException {
        // 进行输入输出和范围坐标系统一性检测。
        PrjCoordSys imageSRPrj = null, dynamicPrj = null;
        String imageSR = (String) param.get(IMAGE_SR_PARAM);
        String bboxSR = (String) param.get(BBOX_SR_PARAM);
        // When imageSR and bboxSR parse to the same Plate Carrée system, both are removed from the
        // caller's map. No reprojection or dynamic projection then happens below, and the removal
        // is visible to the caller.
        if (StringUtils.isNotBlank(imageSR) && StringUtils.isNotBlank(bboxSR)) {
            imageSRPrj = ArcGISCommontypesConversion.getPrjCoordSysFromSR(imageSR);
            dynamicPrj = ArcGISCommontypesConversion.getPrjCoordSysFromSR(bboxSR);

            if (dynamicPrj.equals(imageSRPrj)
                    && dynamicPrj.projection != null
                    && dynamicPrj.projection.type == ProjectionType.PRJ_PLATE_CARREE) {
                param.remove(IMAGE_SR_PARAM);
                param.remove(BBOX_SR_PARAM);
            }
        }

        java.util.Map<String, Object> arithParameters = new HashMap<String, Object>();
        // 设置坐标投影参数
        String prjCoordSysParam = (String) param.get(IMAGE_SR_PARAM);
        // 默认使用地图服务对应的坐标系
        PrjCoordSys prjCoordSys = null;
        // prjCoordSys stays null unless imageSR is given; null means the map's own coordinate
        // system is used.
        if (StringUtils.isNotBlank(prjCoordSysParam)) {
            prjCoordSys = ArcGISCommontypesConversion.getPrjCoordSysFromSR(prjCoordSysParam);
        }
        // 设置视图范围参数
        String viewBoundsStr = ((String) param.get(BBOX_PARAM));
        String[] bboxStr = viewBoundsStr.split(",");
        Rectangle2D viewBounds = new Rectangle2D(NumberUtils.toDouble(bboxStr[0]),
                NumberUtils.toDouble(bboxStr[1]), NumberUtils.toDouble(bboxStr[2]),
                NumberUtils.toDouble(bboxStr[3]));

        // 检查bbox的bboxSR和map的坐标系是否一样
        String bboxSRParam = (String) param.get(BBOX_SR_PARAM);
        // The map's default system comes from getDefaultMapParameter, while the base for the
        // output below comes from getCurrentMapStatus.
        PrjCoordSys defaultPrjCoordSys = getDefaultMapParameter().prjCoordSys;
        if (StringUtils.isNotBlank(bboxSRParam)) {
            PrjCoordSys bboxSRPrj = ArcGISCommontypesConversion.getPrjCoordSysFromSR(bboxSRParam);
            // Without imageSR, prjCoordSys is null, so any parsed bboxSR converts the bbox into
            // the map's default system, even when the two are equal.
            if (bboxSRPrj != null && !bboxSRPrj.equals(prjCoordSys)) { // 如果部署坐标系为空，以发布地图的坐标系为标准
                PrjCoordSys targetPrjCoordSys = prjCoordSys != null ? prjCoordSys
                        : defaultPrjCoordSys;
                viewBounds = CoordinateConversionTool.convert(viewBounds, bboxSRPrj,
                        targetPrjCoordSys);
            }
        }

        // 设置图片的宽高比,保证返回的地图按照比例获取
        int viewerWidth = 400;
        int viewerHeight = 400;
        String sizeParam = (String) param.get(SIZE_PARAM);
        if (StringUtils.isNotBlank(sizeParam)) {
            String[] sizeStr = sizeParam.split(",");
            viewerWidth = NumberUtils.toInt(sizeStr[0], viewerWidth);
            viewerHeight = NumberUtils.toInt(sizeStr[1], viewerHeight);
        }
        // The cast forces floating-point division; plain int division would turn 800/600 into 1
        // instead of 1.333.
        double newRatio = (double) viewerWidth / viewerHeight;
        double oldRatio = viewBounds.width() / viewBounds.height();
        // Width and center are kept and only the height changes. A bbox 200 wide and 100 high
        // (ratio 2) with size 400,400 (ratio 1) gets bottom cy-100 and top cy+100. Differences up
        // to 1e-7 are treated as equal.
        if (Math.abs(oldRatio - newRatio) > 0.0000001) {
            // 不相等时根据新的高宽比更新图片范围
            Point2D center = viewBounds.center();
            viewBounds.setBottom(center.y - viewBounds.width() / 2 / newRatio);
            viewBounds.setTop(center.y + viewBounds.width() / 2 / newRatio);
        }

        // 更新参数
        arithParameters.put(VIEWBOUNDS_STR, viewBounds);
        arithParameters.put(WIDTH_PARAM, viewerWidth);
        arithParameters.put(HEIGHT_PARAM, viewerHeight);
        boolean transparent = false;
        // Missing transparent means an opaque image; the Boolean cast relies on the boolean
        // mapping declared in createArithParamClassMappings.
        if (param.get(TRANSPARENT_PARAM) != null) {
            transparent = ((Boolean) param.get(TRANSPARENT_PARAM)).booleanValue();
        }
        arithParameters.put(TRANSPARENT_PARAM, transparent);

        MapParameter defaultParam = mappingUtil.getCurrentMapStatus(mapName);
        TempObjRepository repository = getRestContext().getTempObjRepository();
        // The current map status, the computed bounds, size and transparency, and the context's
        // temporary object repository are combined into the output parameter.
        MapParameter mapParameter = mappingUtil.getOutputParamFormRequest(defaultParam,
                arithParameters, repository);

        // 更新动态投影
        if (defaultParam.dynamicProjection && prjCoordSys != null
                && !defaultPrjCoordSys.equals(prjCoordSys)) {
            mapParameter.prjCoordSys = prjCoordSys;
        }
        return mapParameter;
    }

    @Override
    public boolean isResourceExist() {
        if (!(mappingUtil.isMapExist(mapName))) {
            return false;
        }

        // A map that exists but lacks the MapImage capability is reported as not existing.
        return mapComponent.support(mapName, MapCapability.MapImage);
    }

    /**
     * 获取访问资源的默认参数
     */
    private MapParameter getDefaultMapParameter() {
        // Called several times per request, once from buildMapParameter, runArithMetic and
        // buildExportResult each; any failure becomes a 400 that names mapName as the bad
        // parameter.
        MapParameter mapParameter = null;
        try {
            mapParameter = mapComponent.getDefaultMapParameter(mapName);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, new Object[] { "ExportMap",
                            "mapName" }), e);
        }
        return mapParameter;
    }

    private String getImageFormat() {
        Form queryAsForm = this.getRequest().getResourceRef().getQueryAsForm();
        // Reads the format query value, defaulting to png, and returns it upper-cased (jpg becomes
        // JPG); callers compare it ignoring case.
        String imageFormat = "png";
        if (StringUtils.isNotBlank(queryAsForm.getFirstValue("format"))) {
            imageFormat = queryAsForm.getFirstValue("format");
        }
        return imageFormat.toUpperCase();
    }

    /**
     * 对地图中的图层进行过滤.
     * 
     * @param layerStr
     *            : 格式为"show:10,11,12", 表明只显示 id为10,11,12的图层
     */
    protected List<Layer> filterLayers(List<Layer> objLayers, String layerStr, String layerDefStr) {
        // layers
        String[] strParams = null;
        int[] layers = null;
        // With both layers and layerDefs blank the list is returned unchanged. With only
        // layerDefs, the mode becomes include with no ids, so only the definitions are applied.
        if (StringUtils.isBlank(layerStr)) {
            if (StringUtils.isBlank(layerDefStr)) {
                return objLayers;
            }
            strParams = new String[2];
            strParams[0] = "include";
        } else {
            // layers must look like "show:10,11,12"; the text after the first colon becomes the id
            // array.
            strParams = StringUtils.split(layerStr, ':');
            String layerIDStrings = strParams[1];
            String[] strLayerID = StringUtils.split(layerIDStrings, ',');
            layers = ArcGISUtils.stringArrayToIntArray(strLayerID);
        }
        // layerDefs
        // "layerDefs":"{\"0\":\"SmMapType = 4 and SmFeatureId = 1149\",\"1\":null}"
        HashMap<Integer, String> layerDefs = new HashMap<Integer, String>();
        if (layerDefStr != null) {
            // Braces and double quotes are stripped, so {"0":"A = 1","1":null} becomes 0:A =
            // 1,1:null. The split is made only at commas followed by a number and a colon, so
            // commas inside a definition stay.
            layerDefStr = layerDefStr.replaceAll("[{\"\"}]", "");
            String[] layerDef = layerDefStr.isEmpty() ? new String[0] : layerDefStr.split(",(?=\\s*\\d+\\s*:)");
            for (int i = 0; i < layerDef.length; i++) {
                // Each entry is split at its first colon, so a definition may contain colons; the
                // literal null becomes a null definition, e.g. {0="A = 1", 1=null}.
                String[] split = StringUtils.split(layerDef[i], ":", 2);
                layerDefs.put(Integer.valueOf(split[0]), "null".equals(StringUtils.trim(split[1])) ? null : split[1]);
            }
        }
        // A layers value with more than one colon, such as "show:1:2", parses into three parts, so
        // the list is returned unfiltered.
        if (strParams.length != 2) {
            return objLayers;
        }
        // show and hide rebuild sub-layer lists from the selected ids, include and exclude edit
        // copies in place, and any other mode leaves the layers unchanged.
        if (StringUtils.equalsIgnoreCase(strParams[0], "show")) {
            return getShowLayersByIDs(objLayers, layers, layerDefs, false);
        } else if (StringUtils.equalsIgnoreCase(strParams[0], "hide")) {
            return getShowLayersByIDs(objLayers, layers, layerDefs, true);
        } else if (StringUtils.equalsIgnoreCase(strParams[0], "include")) {
            return filterLayersByIdList(objLayers, layers, layerDefs, false);
        } else if (StringUtils.equalsIgnoreCase(strParams[0], "exclude")) {
            return filterLayersByIdList(objLayers, layers, layerDefs, true);
        } else {
            return objLayers;
        }
    }

    /**
     * 通过图层id列表显示图层
     * 
     * @param reverse
     *            true的时候，排除visbleLayers
     */
    protected List<Layer> getShowLayersByIDs(List<Layer> objLayers, int[] visableLayers,
            HashMap<Integer, String> layerDefs, boolean reverse) {

        List<Layer> layerArray = new ArrayList<Layer>();
        // A null id array (no layers value) returns the input list untouched, so no definitions
        // are applied on this path.
        if (visableLayers == null) {
            return objLayers;
        }
        // Sub-layer ids are translated into names, and later matching is done by name. show keeps
        // the listed ids, hide keeps every other id, and each kept name maps to its definition or
        // null.
        ArcGISLayerInfo[] layerinfos = ArcGISUtils.getLayerInfos(objLayers, false);
        HashMap<String, String> filteredLayers = new HashMap<String, String>();
        for (ArcGISLayerInfo layerinfo : layerinfos) {
            // 是否在visableLayers中
            boolean binclude = ArrayUtils.contains(visableLayers, layerinfo.id);
            if ((binclude && !reverse) || (!binclude && reverse)) {
                if (layerDefs.containsKey(layerinfo.id)) {
                    filteredLayers.put(layerinfo.name, layerDefs.get(layerinfo.id));
                } else {
                    filteredLayers.put(layerinfo.name, null);
                }
            }
        }
        // 图层名称不可能重复，只能保留一个原图层下的符合条件的子图层
        for (Layer tempLayer : objLayers) {
            // Every top-level layer is kept, but its copy starts with an empty sub-layer
            // collection that is refilled only with matching sub-layers.
            Layer copy = tempLayer.copy();
            copy.subLayers = new LayerCollection();
            for (Layer subLayer : (List<Layer>) (List) tempLayer.subLayers.getLayers()) {
                if (!filteredLayers.containsKey(subLayer.name)) {
                    continue;
                }
                // The name gets a random suffix, so the definition lookups below must use the
                // original subLayer.name, not item.name.
                Layer item = subLayer.copy();
                item.name = item.name + Tool.getRandom();
                item.caption = item.name;
                // Only ArcGISLayer and UGCLayer sub-layers are added back, with scale limits
                // cleared to 0; matching sub-layers of other types are dropped.
                if (item instanceof ArcGISLayer) {
                    ((ArcGISLayer) item).minScale = 0;
                    ((ArcGISLayer) item).maxScale = 0;
                    ((ArcGISLayer) item).subLayerDefs = filteredLayers.get(subLayer.name);
                    copy.subLayers.add(item);
                }
                if (item instanceof UGCLayer) {
                    ((UGCLayer) item).minScale = 0;
                    ((UGCLayer) item).maxScale = 0;
                    ((UGCLayer) item).displayFilter = filteredLayers.get(subLayer.name);
                    copy.subLayers.add(item);
                }
            }
            layerArray.add(copy);
        }
        return layerArray;
    }

    /**
     * 通过图层id列表过滤图层
     * 
     * @param exclude
     *            true的时候，排除visbleLayers
     */
    private List<Layer> filterLayersByIdList(List<Layer> objLayers, int[] visableLayers,
            HashMap<Integer, String> layerDefs, boolean exclude) {

        List<Layer> layerArray = new ArrayList<Layer>();

        // Every known layer gets an entry in the definitions map, null when layerDefs names no id
        // for it. Every matching sub-layer's filter is therefore overwritten, even with null.
        ArcGISLayerInfo[] layerinfos = ArcGISUtils.getLayerInfos(objLayers, false);
        List<String> excludeLayers = new ArrayList<String>();
        HashMap<String, String> filteredLayers = new HashMap<String, String>();
        for (ArcGISLayerInfo li : layerinfos) {
            // The list collects the names of the listed ids; with a null id array it stays empty,
            // and only the definitions take effect.
            if (visableLayers != null && ArrayUtils.contains(visableLayers, li.id)) {
                excludeLayers.add(li.name);
            }
            if (layerDefs.containsKey(li.id)) {
                filteredLayers.put(li.name, layerDefs.get(li.id));
            } else {
                filteredLayers.put(li.name, null);
            }
        }
        for (Layer tempLayer : objLayers) {
            Layer copy = tempLayer.copy();
            // The loop walks the original sub-layers but edits the copy's collection looked up by
            // the original name, so each edit must precede the rename below.
            for (Layer subLayer : (List<Layer>) (List) tempLayer.subLayers.getLayers()) {
                if (filteredLayers.containsKey(subLayer.name)) {
                    if (subLayer instanceof UGCLayer) {
                        ((UGCLayer) copy.subLayers.get(subLayer.name)).displayFilter = filteredLayers
                                .get(subLayer.name);
                    }

                    if (subLayer instanceof ArcGISLayer) {
                        ((ArcGISLayer) copy.subLayers.get(subLayer.name)).subLayerDefs = filteredLayers
                                .get(subLayer.name);
                    }
                }
                if (!(excludeLayers.contains(subLayer.name))) {
                    continue;
                }
                // exclude removes a listed sub-layer from the copy. include keeps it, renamed with
                // a random suffix and with scale limits cleared, while unlisted sub-layers remain
                // as they are.
                if (exclude) {
                    copy.subLayers.remove(subLayer.name);
                } else {
                    Layer item = copy.subLayers.get(subLayer.name);
                    item.name = item.name + Tool.getRandom();
                    item.caption = item.name;
                    if (item instanceof ArcGISLayer) {
                        ((ArcGISLayer) item).minScale = 0;
                        ((ArcGISLayer) item).maxScale = 0;
                    }

                    if (item instanceof UGCLayer) {
                        ((UGCLayer) item).minScale = 0;
                        ((UGCLayer) item).maxScale = 0;
                    }
                }
            }
            layerArray.add(copy);
        }
        return layerArray;
    }
}
