/*
 * Serves one map as a read-only REST resource. The constructor resolves the map name from the
 * request and loads the map's default content and map component, and the overridden methods answer
 * GET and HEAD from them. Format negotiation is narrowed in two places: getSupportedMediaTypes
 * drops formats that the map's capabilities or dynamic projections cannot back, and
 * getPreferredVariant answers the SMC and TDT types with 406 when the map has no coordinate
 * system. getCustomVariableMap gathers extra values (resolutions, bounds in target projections, a
 * selected layer, layers for UTF grids), supportChildResourceInfo hides child resources whose
 * capability is missing, and write operations fail with HTTP 500.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.protocols.kml.KMLObject;
import com.torrerio.services.protocols.kml.XMLSerializerRegistry;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.encoders.MapContentSerializer;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.rest.util.MappingUtils;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;

public class MapResource extends ResourceBase {
    private static final String PUT_METHOD = "PUT";
    private static final String SMC_MEDIA_TYPE = "application/smc";
    private static final String SUPERMAPCLOUD_MEDIA_TYPE = "application/supermapcloud";
    private static final String TDT_MEDIA_TYPE = "application/tdt";
    private static final String TIANDITU_MEDIA_TYPE = "application/tianditu";
    private static final String VT_MEDIA_TYPE = "application/vt";
    private static final String VECTORTILE_MEDIA_TYPE = "application/vectortile";
    private static final String MBGL_MEDIA_TYPE = "application/mbgl";
    private static final String LEAFLET_MEDIA_TYPE = "application/leaflet";
    /**
     * Formats that are removed from the supported list when the map lacks the MapImage capability;
     * the SMC and TDT types are included, so they also go in that case.
     */
    private static final String[] MAP_IMAGE_MEDIA_TYPES = new String[] {
            "application/ifx",
            "application/flex",
            "application/flash",
            "application/flash3d",
            "application/ijs",
            "application/javascript",
            "application/silverlight",
            SMC_MEDIA_TYPE,
            SUPERMAPCLOUD_MEDIA_TYPE,
            TDT_MEDIA_TYPE,
            TIANDITU_MEDIA_TYPE
    };

    /**
     * Child resource config IDs that are listed only when the map supports MapImage.
     */
    private static final String[] IMAGE_RESOURCE_IDS = new String[] {
            "entireImage",
            "image",
            "tileImage",
            "zxyTileImage",
            "overview" };

    /**
     * The queryResults child is listed if the map supports at least one of these capabilities.
     */
    private static final MapCapability[] QUERY_CAPABILITIES = new MapCapability[] { MapCapability.BoundsQuery, MapCapability.ChartAttributeQuery,
            MapCapability.DistanceQuery, MapCapability.FindNearest, MapCapability.SpatialQuery, MapCapability.SqlQuery, MapCapability.KeywordsQuery };

    private static final ResourceManager resourceManager = new ResourceManager("resource/MappingResources");
    private static final LocLogger logger = LogUtil.getLocLogger(MapResource.class, resourceManager);

    private String mapName;
    /**
     * Built with this resource; every map lookup in the class goes through it.
     */
    private MappingUtil mappingUtil = new MappingUtil(this);
    /**
     * Content of the map in its default projection, loaded once in the constructor; the projection
     * and format checks test this rather than the per-request content.
     */
    private MapContent mapContent;
    private Map mapComponent;

    static {
        // Registers the serializer used for XML output of MapContent, once when the class is
        // loaded.
        XMLSerializerRegistry.getInstance().registry(MapContent.class, new MapContentSerializer());
    }

    public MapResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only GET and HEAD are advertised; mapName must be set before the two lookups below,
        // which both use it.
        List<String> supportedOperations = Arrays.asList("GET", "HEAD");
        mapName = getMapNameFromRequest(getRequest());
        addSupportedOperations(supportedOperations);
        mapContent = getDefaultMapContent();
        mapComponent = mappingUtil.getMapComponent(mapName);
    }

    @Override
    public Object getResourceContent() {
        // A null requested projection means the map's own one. Content is fetched in the requested
        // projection first and only then checked against the allowed dynamic projections, so an
        // unsupported projection ends in a 400 instead of a response.
        PrjCoordSys requestProjcoordSys = mappingUtil.getRequestPrjcoordSys();
        MapContent mapContent = mappingUtil.getMapContent(mapName, requestProjcoordSys);
        validateDynamicPrjCoordSys(requestProjcoordSys);
        Object result = mapContent;
        // For KML the content is wrapped together with the full request URL as its uri.
        if ("application/kml".equals(getPreferredVariant().getMediaType().getName())) {
            KMLObject kmlObject = new KMLObject();
            kmlObject.value = mapContent;
            kmlObject.uri = getRequest().getResourceRef().toUrl().toString();
            result = kmlObject;
        }
        return result;
    }

    /**
     * Passes if any entry of the default content's dynamic projection list is null, has EPSG code
     * 0, or equals the requested code; e.g. with list [3857, 4326] a request for 4326 passes and
     * one for 2000 raises 400. An empty list rejects every explicit request, while no request at
     * all always passes.
     */
    private void validateDynamicPrjCoordSys(PrjCoordSys prjCoordSys) {
        if (prjCoordSys == null) {
            return;
        }

        boolean volid = false;
        for (PrjCoordSys dynamicPrjCoordSys : mapContent.dynamicPrjCoordSyses) {
            if ((dynamicPrjCoordSys == null) || (dynamicPrjCoordSys.epsgCode == 0) || dynamicPrjCoordSys.epsgCode == prjCoordSys.epsgCode) {
                volid = true;
            }
        }
        if (!volid) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage(MapRestResource.MappingUtilEnsureDynanmicProjectionVolidUnsupported.name()));
        }
    }

    private MapContent getDefaultMapContent() {
       return mappingUtil.getMapContent(mapName, null);
    }

    @Override
    public Variant getPreferredVariant() {
        Variant preferredVariant = super.getPreferredVariant();
        if (preferredVariant == null) {
            return null;
        }
        // Runs only when the default map has no coordinate system: choosing an SMC or TDT type
        // then raises 406 rather than producing a response.
        if (mapContent != null
                && (mapContent.prjCoordSys == null || mapContent.prjCoordSys.coordSystem == null)) {
            MediaType mediaType = preferredVariant.getMediaType();
            if (mediaType != null) {
                String mediaStr = mediaType.getName();
                // Subtype after the slash, e.g. "application/smc" gives "smc"; it fills the error
                // message together with the map name.
                String dataType = mediaStr.substring(mediaStr.indexOf('/') + 1);
                String mapName = getMapNameFromRequest(getRequest());
                String[] mapTypes = new String[] { mapName, dataType };
                if (SMC_MEDIA_TYPE.equals(mediaStr) || SUPERMAPCLOUD_MEDIA_TYPE.equals(mediaStr)) {
                    throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, resourceManager
                            .getMessage(MapRestResource.MapResourceGetResourceContentException.name(), mapTypes));
                }
                if (TDT_MEDIA_TYPE.equals(mediaStr) || TIANDITU_MEDIA_TYPE.equals(mediaStr)) {
                    throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, resourceManager
                            .getMessage(MapRestResource.MapResourceGetResourceContentExceptionOfTdt.name(), mapTypes));
                }
            }
        }
        return preferredVariant;
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // Trims the list that the base class returned; a null list, or a request that yields no
        // map name, is passed through unchanged.
        List<MediaType> mediaTypes = super.getSupportedMediaTypes();
        if (mediaTypes == null) {
            return null;
        }
        if (mapName == null) {
            return mediaTypes;
        }
        // 如果不支持MBStyle，则去除mbgl类型
        if (!mapComponent.support(mapName, MapCapability.MBStyle)) {
            mediaTypes.remove(new MediaType(MBGL_MEDIA_TYPE));
        }
        // 如果不支持图片，但同时支持MBStyle和矢量瓦片时，去除leaflet类型
        if (!mapComponent.support(mapName, MapCapability.MapImage)
                && mapComponent.support(mapName, MapCapability.MBStyle)
                && mapComponent.support(mapName, MapCapability.MVTCapabilities)) {
            mediaTypes.remove(new MediaType(LEAFLET_MEDIA_TYPE));
        }
        // Both vector tile types stay only when the map has the VectorTile capability.
        if (!isVectorTileSupported(mapName)) {
            mediaTypes.remove(new MediaType(VT_MEDIA_TYPE));
            mediaTypes.remove(new MediaType(VECTORTILE_MEDIA_TYPE));
        }
        // Without a coordinate system, all four projection-bound types are removed and the method
        // returns at once.
        if (mapContent != null
                && (mapContent.prjCoordSys == null || mapContent.prjCoordSys.coordSystem == null)) {
            mediaTypes.remove(new MediaType(SMC_MEDIA_TYPE));
            mediaTypes.remove(new MediaType(SUPERMAPCLOUD_MEDIA_TYPE));
            mediaTypes.remove(new MediaType(TDT_MEDIA_TYPE));
            mediaTypes.remove(new MediaType(TIANDITU_MEDIA_TYPE));
            return mediaTypes;
        } else {
            try {
                List<PrjCoordSys> dynamicProjectionSystems = mappingUtil.getMapComponent(mapName).getDynamicPrjCoordsyses(mapName);
                // A null or empty list, or a first entry of type PCS_ALL, leaves the types in
                // place. Otherwise SMC types need EPSG 3857 in the list and TDT types need 4326;
                // e.g. [4326, 4490] drops both SMC types and keeps both TDT types.
                if (dynamicProjectionSystems != null && dynamicProjectionSystems.size() > 0
                        && !dynamicProjectionSystems.get(0).type.equals(PrjCoordSysType.PCS_ALL)) {
                    boolean isEPSG3857 = false;
                    boolean isEPSG4326 = false;
                    for (PrjCoordSys prjCoordSys : dynamicProjectionSystems) {
                        if (prjCoordSys.epsgCode == 3857) {
                            isEPSG3857 = true;
                        }
                        if (prjCoordSys.epsgCode == 4326) {
                            isEPSG4326 = true;
                        }
                    }
                   if (!isEPSG3857) {
                       mediaTypes.remove(new MediaType(SMC_MEDIA_TYPE));
                       mediaTypes.remove(new MediaType(SUPERMAPCLOUD_MEDIA_TYPE));
                   }
                   if (!isEPSG4326) {
                       mediaTypes.remove(new MediaType(TDT_MEDIA_TYPE));
                       mediaTypes.remove(new MediaType(TIANDITU_MEDIA_TYPE));
                   }
                }
            } catch (MapException e) {
                // A failed projection lookup is only logged, so all four types stay.
                logger.warn(e.getMessage());
            }
        }
        // Applied after the projection step; without MapImage every entry of MAP_IMAGE_MEDIA_TYPES
        // is removed, whatever the projection step kept.
        if (!mapComponent.support(mapName, MapCapability.MapImage)) {
            for (String mediaType : MAP_IMAGE_MEDIA_TYPES) {
                mediaTypes.remove(new MediaType(mediaType));
            }
        }

        return mediaTypes;
    }

    @Override
    public boolean isResourceExist() {
        // The name is read afresh from the request instead of using the mapName field.
        return mappingUtil.isMapExist(getMapNameFromRequest(getRequest()));
    }

    private String getMapNameFromRequest(Request request) {
        return mappingUtil.getMapName(request);
    }

    @Override
    public String getResourceID() {
        return getMapNameFromRequest(getRequest());
    }

    /**
     * Adding content does nothing, createChild returns null and isAddContent reports false, so
     * child creation has no effect.
     */
    public void addResourceContent(Object object) {
    }

    public PostResult createChild(Object obj) throws HttpException {
        return null;
    }

    public boolean isAddContent() {
        return false;
    }

    /**
     * This method, isUpdate, update and doDelete all throw 500 with the not-supported message
     * naming PUT.
     */
    @Override
    public Object getRequestEntityObject() {
        throw new HttpException(500,
                resourceManager.getMessage(MapRestResource.MapResourceMethodNotSupport.name(), PUT_METHOD));
    }

    public boolean isUpdate() {
        throw new HttpException(500,
                resourceManager.getMessage(MapRestResource.MapResourceMethodNotSupport.name(), PUT_METHOD));
    }

    public void update(Object obj) throws HttpException {
        throw new HttpException(500,
                resourceManager.getMessage(MapRestResource.MapResourceMethodNotSupport.name(), PUT_METHOD));
    }

    public void doDelete() throws HttpException {
        throw new HttpException(500,
                resourceManager.getMessage(MapRestResource.MapResourceMethodNotSupport.name(), PUT_METHOD));
    }

    /**
     * POST is rejected in the same way, with the message naming POST.
     */
    public void create(Object entity) throws HttpException {
        throw new HttpException(500,
                resourceManager.getMessage(MapRestResource.MapResourceMethodNotSupport.name(), "POST"));
    }

    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        throw new HttpException(500, resourceManager.getMessage(
                MapRestResource.MapResourceMethodNotSupport.name(),
                resourceManager.getMessage(MapRestResource.MapResourcegetRequestEntityParamInfoIllegal.name())));
    }

    public Object getChildResourceStatus(String path) {
        return null;
    }

    /**
     * Gives one resolution per visible scale. The DPI is derived so that the current scale matches
     * the current resolution: view bounds 1000 map units wide in a 500-pixel viewer give a
     * resolution of 2, which, paired with mapContent.scale and the coordinate unit, fixes the DPI
     * used to convert every visible scale. Any missing input gives an empty array.
     */
    private double[] getVisibleResolutions() {
        boolean validVisibleScales = !ArrayUtils.isEmpty(mapContent.visibleScales);
        boolean validViewBounds = mapContent.viewBounds != null;
        boolean validViewer = mapContent.viewer != null;
        boolean validCoordUnit = mapContent.prjCoordSys != null && mapContent.prjCoordSys.coordUnit != null;
        boolean validParameter = validVisibleScales && validViewBounds && validViewer && validCoordUnit;

        if (validParameter) {
            double validDpi = TileTool.getDpiByScaleAndResolution(mapContent.scale,
                    mapContent.viewBounds.width() / mapContent.viewer.getWidth(), mapContent.prjCoordSys.coordUnit);
            Unit unit = mapContent.prjCoordSys.coordUnit;
            double[] resolutions = new double[mapContent.visibleScales.length];
            for (int i = 0; i < mapContent.visibleScales.length; i++) {
                resolutions[i] = TileTool.scaleToResolution(mapContent.visibleScales[i], validDpi, unit);
            }
            return resolutions;
        } else {
            return ArrayUtils.EMPTY_DOUBLE_ARRAY;
        }
    }

    @Override
    public java.util.Map<String, Object> getCustomVariableMap() {
        java.util.Map<String, Object> map = new HashMap<String, Object>();
        // With no map component an empty map is returned and none of the values below are
        // computed.
        if (mapComponent == null) {
            return map;
        }
        // The default projection comes from the default content, not from the requested
        // projection.
        PrjCoordSys defaultPrjCoordSys = mapContent.prjCoordSys;
        map.put("defaultMapPrjCoordSys", defaultPrjCoordSys);
        map.put("mapContentJson", JsonConverter.toJson(mapContent));
        map.put("visableResolutions", JSON.toJSONString(getVisibleResolutions()));
        map.put("defaultScale", mapContent.scale);
        try {
            map.put("mapInfo", MappingUtils.getMapInfo(mapComponent, mapName));
        } catch (MapException e) {
            logger.warn("failed to get the mapInfo!");
            map.put("mapInfo", "");
        }

        PrjCoordSys webmercatorPrjCoordSys = null;
        PrjCoordSys tiandituPrjCoordSys = null;
        String mapNameType = "";
        // Takes the extension of the raw "mapName" request attribute: "World.tdt" gives "tdt" and
        // a name with no dot gives "". Only the text between the first and second dot is used.
        if (getRequest().getAttributes().get("mapName").toString().contains(".")) {
            mapNameType = getRequest().getAttributes().get("mapName").toString().split("\\.")[1];
        }
        if (defaultPrjCoordSys != null) {
            // Published whenever there is a default projection, looked up by its EPSG code.
            map.put("prjParamter", JSON.toJSONString(CoordinateConversionTool.getPrjParameterByEpsg(defaultPrjCoordSys.epsgCode)));
            if (defaultPrjCoordSys.coordSystem != null) {
                // Target-projection bounds are computed only when the default projection has a
                // coordinate system and the extension matches, case-insensitively. Otherwise
                // webmercatorPrjCoordSys and tiandituPrjCoordSys stay null, and that also skips
                // the layer-bound conversions below.
                if ("webMercatorbounds".equalsIgnoreCase(mapNameType)) {
                    webmercatorPrjCoordSys = PrjCoordSysConversionTool.getWebMercator();
                    Rectangle2D wenbounds = getMapBounds(mapName, webmercatorPrjCoordSys);
                    if (wenbounds == null) {
                        logger.error("filed to get the webMercatorbounds!");
                    } else {
                        map.put("webMercatorbounds", wenbounds);
                    }
                }
                if ("tdt".equalsIgnoreCase(mapNameType)) {
                    tiandituPrjCoordSys = PrjCoordSysConversionTool.getWGS1984();
                    Rectangle2D tiaditubounds = getMapBounds(mapName, tiandituPrjCoordSys);
                    if (tiaditubounds == null) {
                        logger.error("filed to get the tianditubounds!");
                    } else {
                        map.put("tianditubounds", tiaditubounds);
                    }
                }
            }
        }

        // layersID selects a single layer, whose scales and bounds are published; the lookup uses
        // the raw ID.
        java.util.Map<String, String> urlParameterMap = getURLParameter();
        String layersID = urlParameterMap.get("layersID");
        if (!StringUtils.isEmpty(layersID)) {
            UGCMapLayer ugcMapLayer = getUGCMapLayer(layersID);
            if (ugcMapLayer != null) {
                map.put("maxScale", ugcMapLayer.maxScale);
                map.put("minScale", ugcMapLayer.minScale);
                map.put("bounds", ugcMapLayer.bounds);
                // 计算子图层在目标坐标系下的范围
                if (webmercatorPrjCoordSys != null) {
                    map.put("layerwebMercatorbounds", CoordinateConversionTool.convert(ugcMapLayer.bounds, defaultPrjCoordSys, webmercatorPrjCoordSys));
                }
                if (tiandituPrjCoordSys != null) {
                    map.put("layertianditubounds", CoordinateConversionTool.convert(ugcMapLayer.bounds, defaultPrjCoordSys, tiandituPrjCoordSys));
                }
            }

            // Encoded only after the lookup, so the lookup sees the ID as sent; if UTF-8 is
            // reported unsupported, the single-argument overload is used instead.
            try {
                layersID = URLEncoder.encode(layersID, "utf-8");
            } catch (UnsupportedEncodingException e) {
                layersID = URLEncoder.encode(layersID);
            }
            map.put("layersID", layersID);
        }
        map.put("supportedEpsgCodes", mappingUtil.getSupportedEpsgCodes(mapName));
        // The requested projection's EPSG code wins over the default one for currentEpsgCode;
        // epsgCode itself is set only when a projection was explicitly requested.
        PrjCoordSys requestProjecSys = mappingUtil.getRequestPrjcoordSys();
        if (requestProjecSys != null) {
            map.put("currentEpsgCode", requestProjecSys.epsgCode);
            map.put("epsgCode", requestProjecSys.epsgCode);
        } else {
            if (defaultPrjCoordSys != null) {
                map.put("currentEpsgCode", defaultPrjCoordSys.epsgCode);
            }
        }
        String queryResultID = urlParameterMap.get("queryResultID");
        if (!StringUtils.isEmpty(queryResultID)) {
            try {
                queryResultID = URLEncoder.encode(queryResultID, "utf-8");
            } catch (UnsupportedEncodingException e) {
                queryResultID = URLEncoder.encode(queryResultID);
            }
            map.put("queryResultID", queryResultID);
        }
        map.put("utfGridLayers", getUtfGridLayers());
        // Reports whether the map's cache is read-only.
        map.put("cacheReadOnly", mappingUtil.getMapComponent(mapName).support(mapName, MapCapability.CacheReadOnly));

        return map;
    }

    /**
     * Any exception while fetching content in the target projection gives null, which the callers
     * log as an error before skipping the bounds entry.
     */
    private Rectangle2D getMapBounds(String mapName, PrjCoordSys prjCoordSys) {
        MapContent mapContent = null;
        try {
            mapContent = mappingUtil.getMapContent(mapName, prjCoordSys);
        } catch (Exception e) {
            return null;
        }
        return mapContent.bounds;
    }

    private UGCMapLayer getUGCMapLayer(String layersID) {
        // IDs that are not bracketed are looked up in the temporary object repository under
        // "tempLayers", and the first UGCMapLayer in the stored list is used. Bracketed IDs take
        // the form "[top:path]" or "[path]"; e.g. "[0:1.2]" selects top layer 0, then its sublayer
        // 1, then that one's sublayer 2. Without a colon the top-level index is 0.
        String partternNumber = "^\\[[0-9,:.]*\\]$";
        if (!layersID.matches(partternNumber)) {
            return findUGCMapLayer(getRestContext().getTempObjRepository().get("tempLayers", layersID));
        }
        layersID = layersID.substring(1, layersID.length() - 1);
        int layerIndex = 0;
        if (layersID.contains(":")) {
            layerIndex = Integer.valueOf(layersID.substring(0, layersID.indexOf(':')));
            layersID = layersID.substring(layersID.indexOf(':') + 1);
        }
        String[] layerIDs = layersID.split(",");
        // Only one layer path is accepted: "[0:1,2]" gives null, and "[]" splits into one empty
        // element, which also gives null.
        if (layerIDs.length != 1) {
            return null;
        }
        if (layerIDs[0].length() < 1) {
            return null;
        }
        String[] subLayerIdx = layerIDs[0].split("\\.");
        if (subLayerIdx.length <= 0) {
            return null;
        }
        MapParameter mapParameter = mappingUtil.getCurrentMapStatus(mapName);
        if (mapParameter == null || mapParameter.layers == null) {
            return null;
        }
        // Each dot-separated segment descends one level; a null at any step, or a final layer that
        // is not a UGCMapLayer, yields null.
        Layer tmpLayer = mapParameter.layers.get(layerIndex);
        for (String idx : subLayerIdx) {
            if (tmpLayer == null) {
                return null;
            }
            tmpLayer = getSubLayer(tmpLayer, idx);
        }
        if (tmpLayer instanceof UGCMapLayer) {
            return (UGCMapLayer) tmpLayer;
        }
        return null;
    }

    /**
     * Returns the first UGCMapLayer in a stored list; anything that is not a List, or a list
     * without one, gives null.
     */
    private UGCMapLayer findUGCMapLayer(Object ugcResultObject) {
        if (!(ugcResultObject instanceof List<?>)) {
            return null;
        }
        List<?> objList = (List<?>) ugcResultObject;
        for (Object object : objList) {
            if (object instanceof UGCMapLayer) {
                return (UGCMapLayer) object;
            }
        }
        return null;
    }

    /**
     * The segment is parsed as an index into the parent's sublayers; a parent without sublayers
     * gives null.
     */
    private Layer getSubLayer(Layer parentLayer, String idx) {
        if (parentLayer.subLayers != null) {
            return parentLayer.subLayers.get(Integer.parseInt(idx));
        }
        return null;
    }

    private boolean isVectorTileSupported(String mapName) {
        if (mapName == null) {
            return false;
        }
        return mappingUtil.getMapComponent(mapName).support(mapName, MapCapability.VectorTile);
    }

    /**
     * Collected from the map's default parameters, not from the current map status; a MapException
     * or a null layer list gives an empty list.
     */
    private List<java.util.Map<String, Object>> getUtfGridLayers() {
        List<java.util.Map<String, Object>> utfGridLayers = new ArrayList<java.util.Map<String, Object>>();
        MapParameter mapParameter;
        try {
            mapParameter = mappingUtil.getMapComponent(mapName).getDefaultMapParameter(mapName);
            if (mapParameter.layers == null) {
                return utfGridLayers;
            }
            collectLayerInfos(mapParameter.layers, utfGridLayers);
        } catch (MapException e) {
            return utfGridLayers;
        }
        return utfGridLayers;
    }

    /**
     * Only UGCMapLayer entries are considered, and other layers are skipped along with their
     * children. Entries with sublayers are descended into recursively, so only leaves are added.
     */
    private void collectLayerInfos(List<Layer> layers, List<java.util.Map<String, Object>> utfGridLayers) {
        for (Layer layer : layers) {
            if (!(layer instanceof UGCMapLayer)) {
                continue;
            }
            if (layer.subLayers.size() != 0) {
                collectLayerInfos(layer.subLayers.getLayers(), utfGridLayers);
            } else {
                UGCLayer ugcLayer = (UGCLayer) layer;
                addLayerInfo(ugcLayer, utfGridLayers);
            }
        }
    }

    private void addLayerInfo(UGCLayer layer, List<java.util.Map<String, Object>> utfGridLayers) {
        // Only VECTOR and THEME leaves are recorded; scales are stored as strings, while
        // visibility and dataset type keep their own types.
        if (!UGCLayerType.VECTOR.equals(layer.ugcLayerType) && !UGCLayerType.THEME.equals(layer.ugcLayerType)) {
            return;
        }
        java.util.Map<String, Object> layerInfo = new HashMap<String, Object>();
        layerInfo.put("name", layer.name);
        layerInfo.put("minScale", String.valueOf(layer.minScale));
        layerInfo.put("maxScale", String.valueOf(layer.maxScale));
        layerInfo.put("visible", layer.visible);
        layerInfo.put("datasetType", layer.datasetInfo.type);
        utfGridLayers.add(layerInfo);
    }

    /**
     * Each known child config ID is listed only if the map has the matching capability;
     * tileFeature accepts either VectorTile or MVTCapabilities. "capability" and "tileImages" are
     * never listed, and any ID not handled here always is.
     */
    protected boolean supportChildResourceInfo(ChildResourceInfo child) {
        if (ArrayUtils.contains(IMAGE_RESOURCE_IDS, child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.MapImage);
        }
        if ("chartFeatureInfoSpecs".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.CharFeatureInfoSpecs);
        }
        if ("area".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.Area);
        }
        if ("clearCache".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.Cache);
        }
        if ("distance".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.Distance);
        }
        if ("highlightImage".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.HighlightImage);
        }
        if ("queryResults".equals(child.resourceConfigID)) {
            for (MapCapability queryCapability : QUERY_CAPABILITIES) {
                if (mapComponent.support(mapName, queryCapability)) {
                    return true;
                }
            }
            return false;
        }
        if ("symbol".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.Symbol);
        }
        if ("tempLayersSet".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.TempLayer);
        }
        if ("tileFeature".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.VectorTile) || mapComponent.support(mapName, MapCapability.MVTCapabilities);
        }
        if ("trackingLayer".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.TrackingLayer);
        }
        if ("utfGrid".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.UTFGrid);
        }
        if ("mapTilesets".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.MapImage);
        }
        if ("mvtStyle".equals(child.resourceConfigID)) {
            return mapComponent.support(mapName, MapCapability.MVTCapabilities);
        }
        // 以下子资源不列出
        if ("capability".equals(child.resourceConfigID)) {
            return false;
        }
        if ("tileImages".equals(child.resourceConfigID)) {
            return false;
        }
        return true;
    }
}
