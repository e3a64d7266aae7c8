/*
 * Adapts a map service or an image-collection service to WMS operations: capabilities, map
 * rendering, feature info, GML-style feature collections and legend graphics. The constructor
 * creates one WMSEntity per served map and stores its CRS/SRS lists and a projection helper in
 * prjUtils under the map name. Capabilities are built lazily, under a lock, by ensureInitialized.
 * Building them installs the layerNameTransformer, so getMap, getFeatureInfo and getLegendGraphic
 * must call ensureInitialized before decoding client layer names. Each request loads that map's
 * default parameters, changes them for the request, and passes them back to the underlying
 * service.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeGraph;
import com.torrerio.services.components.commontypes.ThemeGraphItem;
import com.torrerio.services.components.commontypes.ThemeGridUnique;
import com.torrerio.services.components.commontypes.ThemeGridUniqueItem;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMS;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSFeatureInfo;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.ogc.ContactInformation;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LegendUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.utils.Utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.namespace.QName;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 组件实现类
 */
public class DefaultWMS implements WMS {
    /**
     * queryEntity decodes the SRS request parameter when the version string (trimmed) equals this
     * or version111, and the CRS parameter for any other version.
     */
    private static final String version100 = "1.0.0";

    private static final String version111 = "1.1.1";

    /**
     * Longitude/latitude extent as (left, bottom, right, top); getApproximateBounds treats map
     * bounds lying inside it as already geographic and returns layer bounds unchanged.
     */
    private static final Rectangle2D worldBounds = new Rectangle2D(-180, -90, 180, 90);
    /**
     * lonSpan, lonHalfSpan and latHalfSpan drive the linear rescale in getApproximateBounds, which
     * maps the map's full width onto 360 degrees and its full height onto 180 degrees.
     */
    private static final double lonSpan = 360;
    private static final double lonHalfSpan = 180;
    private static final double lonMax = 180;
    private static final double latHalfSpan = 90;
    /**
     * Fallback spheroid axis in meters, used by computeDpi when the projection's datum axis cannot
     * be read.
     */
    private static final double earthRadius = 6378137;
    /**
     * toNcName prefixes "z" to any name this matches, because XML names (NCName) may not begin
     * with a digit.
     */
    private static final Pattern digitStartPattern = Pattern.compile("^\\d.*$");
    /**
     * Image formats advertised in every capabilities document built by buildCapabilities.
     */
    private static final String[] mapFormats = {"image/png", "image/bmp", "image/jpeg", "image/gif"};
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.OGC");
    private static LocLogger logger = LogUtil.getLocLogger(DefaultWMS.class, resourceManager);
    /**
     * At least one of mapService and imageService is non-null (checked in the constructor). When
     * mapService is set it is used for everything; imageService is consulted only when mapService
     * is null.
     */
    private final Map mapService;
    private final Image imageService;
    /**
     * Serializes ensureInitialized so concurrent first requests build the capabilities only once.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final ServiceDescription serviceDescription;
    /**
     * Set to true only by ensureInitialized, after the first successful buildCapabilities.
     */
    private boolean initialized = false;
    /**
     * Null until buildCapabilities has run; every request path reads it after ensureInitialized
     * has guaranteed a build.
     */
    private WMSLayerNameTransformer layerNameTransformer;
    private WMSLayerStyleHelper styleHelper;
    /**
     * One entry per served map, filled only in the constructor; the constructor throws if it ends
     * up empty.
     */
    private List<WMSEntity> entities = new ArrayList<WMSEntity>();
    /**
     * Keyed by WMSEntity.mapName and filled in the constructor for every entity, so lookups by an
     * entity's map name never miss.
     */
    private java.util.Map<String, WMSPrjUtil> prjUtils = new ConcurrentHashMap<String, WMSPrjUtil>();
    /**
     * True when no map name is configured. It changes the queryable flags in buildLayers, makes
     * buildTitle return null, and makes feature queries expand to all leaf layers of each map.
     */
    private boolean serveAllMaps = false;
    /**
     * Classpath folder holding the fixed legend images that getLegendGraphic returns when no
     * symbol can be rendered.
     */
    private static final String themeImagePath = "resource/Theme/image/";

    /**
     * 构造函数
     *
     * @param mapImpl     地图服务，默认为 <code>null</code>
     * @param imageImpl   影像集合服务，默认为 <code>null</code>
     * @param wmsInstance WMS服务配置
     * @throws OGCException WMS 服务发布异常
     */
    public DefaultWMS(Map mapImpl, Image imageImpl, WMSConfig wmsInstance) throws OGCException {
        // The order matters: validate the services, resolve the description, pick the map names,
        // then build per-map projection helpers. The helpers need both the service fields and each
        // entity's CRS lists to be set.
        ServiceDescription confServiceDescription = wmsInstance.serviceDescription;

        // Either service is enough, but with neither there is no source of map names, so
        // construction fails with IllegalArgumentException.
        if (imageImpl == null && mapImpl == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("DefaultWMS.constructor_ServiceDescription.mapImpl.null"));
        } else {
            // Without a configured description, the header is read from the classpath Spring file
            // by getCapabilitiesHeadInfo.
            if (confServiceDescription == null) {
                serviceDescription = getCapabilitiesHeadInfo();
            } else {
                serviceDescription = new ServiceDescription(confServiceDescription);
            }
        }
        List<String> nameCollection = null;
        //获取地图名
        if (mapImpl == null) {
            nameCollection = imageImpl.getCollectionNames();
        } else {
            nameCollection = mapImpl.getMapNames();
        }

        String mapName = wmsInstance.mapName;

        // A blank configured name means every available map becomes an entity. A configured name
        // that is not available is replaced by the first available name rather than rejected.
        if (StringUtils.isEmpty(mapName)) {
            serveAllMaps = true;
            for (String name : nameCollection) {
                WMSEntity entity = new WMSEntity();
                entity.mapName = name;
                this.entities.add(entity);
            }
        } else {
            serveAllMaps = false;
            mapName = mapName.trim();
            if (!nameCollection.contains(mapName)) {
                mapName = nameCollection.get(0);
            }
            WMSEntity entity = new WMSEntity();
            entity.mapName = mapName;
            this.entities.add(entity);
        }

        // Reachable only in serve-all mode when the service lists no names.
        if (entities.isEmpty()) {
            throw new OGCException(resourceManager.getMessage("DefaultWMS.constructor_ServiceDescription.mapName.illegal", mapName));
        }
        this.styleHelper = new WMSLayerStyleHelper(wmsInstance.sld);
        this.imageService = imageImpl;
        this.mapService = mapImpl;

        //设置entity的crs，srs
        for (WMSEntity entity : this.entities) {

            // setEntityCrs always assigns both arrays, even on failure, so filterBlank sees
            // non-null input here.
            setEntityCrs(entity, this.mapService, this.imageService);
            entity.srs = filterBlank(entity.srs);
            entity.crs = filterBlank(entity.crs);
            try {
                WMSParameter wmsParameter = this.mapService == null ?
                        WMSParameter.getImageWMSParameter(this.imageService.getDefaultImageServiceParameter(entity.mapName)) :
                        WMSParameter.getMapWMSParameter(this.mapService.getDefaultMapParameter(entity.mapName));
                WMSPrjUtilBase wmsPrjUtil;
                // Maps with no projection, no projection type or a non-earth projection get the
                // non-earth helper. All others get DefaultWMSPrjUtil, which also receives the SRS
                // and CRS lists just computed.
                if (wmsParameter.prjCoordSys == null || wmsParameter.prjCoordSys.type == null || wmsParameter.prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
                    wmsPrjUtil = new WMSPrjUtilFroNonEarth(wmsParameter);
                } else {
                    wmsPrjUtil = new DefaultWMSPrjUtil(wmsParameter, entity.srs, entity.crs);
                }
                prjUtils.put(entity.mapName, wmsPrjUtil);
            } catch (ImageException err) {
                throw new OGCException(err);
            } catch (MapException err) {
                throw new OGCException(err);
            }
        }

    }

    /**
     * Measures the planar distance in meters between (0,0) and (0,1), i.e. how many meters one map
     * coordinate unit spans. queryEntity uses it to scale the query tolerance. Any MapException is
     * logged and the unit is treated as 1 meter.
     */
    private double measureUnitLength(String mapName) {
        try {
            Point2D[] points = new Point2D[]{
                    new Point2D(0, 0),
                    new Point2D(0, 1)
            };
            MeasureParameter param = new com.torrerio.services.components.commontypes.MeasureParameter();
            param.unit = Unit.METER;
            param.distanceMode = DistanceMode.Planar;
            return this.mapService.measureDistance(mapName, points, param).distance;
        } catch (MapException e) {
            logger.warn("", e);
        }

        return 1;
    }

    /**
     * Builds the advertised CRS list: first the native EPSG code, then the dynamic projections.
     * For example, a native 3857 map with a PCS_ALL dynamic entry gives crs [EPSG:3857, EPSG:4326,
     * CRS:84] and srs [EPSG:3857, EPSG:4326].
     */
    private void setEntityCrs(WMSEntity wmsEntity, Map mapImpl, Image imageImpl) {
        List<String> crsList = new ArrayList<String>();
        try {
            WMSParameter wmsParameter = mapImpl == null ?
                    WMSParameter.getImageWMSParameter(imageImpl.getDefaultImageServiceParameter(wmsEntity.mapName)) :
                    WMSParameter.getMapWMSParameter(mapImpl.getDefaultMapParameter(wmsEntity.mapName));
            if (wmsParameter != null && wmsParameter.prjCoordSys != null) {
                // When the parameter's code is not positive it is derived from the projection. If
                // that also fails, "EPSG:0" is listed so the native system still has an entry.
                int epsgCode = wmsParameter.prjCoordSys.epsgCode;
                if (epsgCode <= 0) {
                    epsgCode = PrjCoordSysConversionTool.getEpsgCode(wmsParameter.prjCoordSys);
                }
                if (epsgCode > 0) {
                    crsList.add("EPSG:" + epsgCode);
                } else {
                    crsList.add("EPSG:0");
                }
            }

            List<PrjCoordSys> dpsList = mapImpl == null ? imageImpl.getDynamicPrjCoordsyses(wmsEntity.mapName): mapImpl.getDynamicPrjCoordsyses(wmsEntity.mapName);
            if (dpsList != null) {
                for (PrjCoordSys prjCoordSys : dpsList) {
                    if (prjCoordSys == null) {
                        continue;
                    }

                    // PCS_ALL expands to the three common geographic and web-mercator identifiers;
                    // contains() checks keep each code listed once.
                    if (PrjCoordSysType.PCS_ALL.equals(prjCoordSys.type)) {
                        if (!crsList.contains("EPSG:4326")) {
                            crsList.add("EPSG:4326");
                        }

                        if (!crsList.contains("EPSG:3857")) {
                            crsList.add("EPSG:3857");
                        }

                        if (!crsList.contains("CRS:84")) {
                            crsList.add("CRS:84");
                        }
                    } else {
                        // Other dynamic projections are listed only when they have a positive, not
                        // yet listed EPSG code.
                        if (prjCoordSys.epsgCode > 0 && !crsList.contains("EPSG:" + prjCoordSys.epsgCode)) {
                            crsList.add("EPSG:" + prjCoordSys.epsgCode);
                        }
                    }
                }
            }



            // The defaults apply only when no native projection and no usable dynamic projection
            // were found. An exception thrown earlier skips this step, leaving whatever was
            // collected so far, possibly nothing.
            if (crsList.isEmpty()) {
                crsList.add("EPSG:4326");
                crsList.add("EPSG:3857");
                crsList.add("CRS:84");
            }
        } catch (MapException | ImageException e) {
            logger.debug("", e);
        } finally {
            // crs is copied to an array before CRS:84 is removed, so srs is the same list minus
            // CRS:84. The finally block guarantees both fields are set even after a service
            // exception.
            wmsEntity.crs = crsList.toArray(new String[crsList.size()]);
            crsList.remove("CRS:84");
            wmsEntity.srs = crsList.toArray(new String[crsList.size()]);
        }

    }

    /**
     * Turns the view width into a real-world distance before asking Tool.getDPI. For non-angular
     * or non-earth projections the factor stays 1. For angular units with the default radius it is
     * about 111319.49 meters per degree, so a 10-degree-wide view counts as about 1113195 meters.
     */
    private static double computeDpi(WMSParameter wmsParameter) {
        // 根据地图的实际距离和屏幕像素宽度计算，dpi = 屏幕像素宽度 / 实际距离, 在geo坐标系下实际距离为：地图的经度跨度 * PI * 半径 / 180.
        double geoParam = 1.0;
        if (wmsParameter.prjCoordSys != null && !PrjCoordSysType.PCS_NON_EARTH.equals(wmsParameter.prjCoordSys.type)) {
            Unit prjUnit = wmsParameter.prjCoordSys.coordUnit;
            if (Unit.DEGREE.equals(prjUnit) ||
                    Unit.MINUTE.equals(prjUnit) ||
                    Unit.SECOND.equals(prjUnit)) {
                double earthRadiu = DefaultWMS.earthRadius;
                try {
                    // Any RuntimeException while walking the projection's datum chain keeps the
                    // default radius instead of failing the request.
                    earthRadiu = wmsParameter.prjCoordSys.coordSystem.datum.spheroid.axis;
                } catch (RuntimeException e) {
                    logger.debug("RuntimeException occur when get axis of spheroid.", e);
                }
                geoParam = Math.PI * earthRadiu / DefaultWMS.lonHalfSpan;
            }
        }
        double dpi = Tool.getDPI(wmsParameter.viewer.getWidth(), wmsParameter.viewBounds.width() * geoParam, wmsParameter.scale);
        logger.debug("services dpi is " + dpi);
        return dpi;
    }

    /**
     * Removes null and whitespace-only entries. Null input yields an empty array, so callers never
     * receive null.
     */
    private String[] filterBlank(String[] srsCrs) {
        List<String> result = new ArrayList<String>();
        if (srsCrs != null) {
            for (String s : srsCrs) {
                if (!this.isBlankString(s)) {
                    result.add(s);
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    private boolean isBlankString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Builds capabilities once, using the version of the first request. Later requests with other
     * versions reuse the same layer-name transformer. The lock stays held during the build, so
     * concurrent callers wait rather than use a half-built transformer.
     */
    private void ensureInitialized(String version) throws OGCException {
        this.lock.lock();
        try {
            if (!this.initialized) {
                this.buildCapabilities(version);
                this.initialized = true;
            }

        } finally {
            this.lock.unlock();
        }

    }

    @Override
    public WMSCapabilities getCapabilities(String version) throws OGCException {
        return buildCapabilities(version);
    }

    /**
     * 根据配置信息生成服务能力描述
     *
     * @return 服务能力描述
     * @throws OGCException 创建
     */
    private WMSCapabilities buildCapabilities(String version) throws OGCException {
        // Layers must be converted before each projection helper sets layer bounds and before the
        // transformer is created from the finished capabilities. The transformer is assigned only
        // after it has encoded the layer names.
        WMSCapabilities wmsCapabilities = new WMSCapabilities();
        try {
            wmsCapabilities.exceptionTypes = new String[]{"application/vnd.ogc.se_xml", "XML"};
            wmsCapabilities.featureInfoFormats = new String[]{"application/vnd.ogc.wms_xml", "text/xml", "text/html"};
            wmsCapabilities.mapFormats = mapFormats;
            wmsCapabilities.version = version;
            wmsCapabilities.serviceDescription = new ServiceDescription(this.serviceDescription);
            wmsCapabilities.mapTitle = this.buildTitle();
            wmsCapabilities.layers = this.buildLayers();

            for (WMSEntity entity : this.entities) {
                // Each served map's projection helper receives the whole capabilities object to
                // set layer bounds on.
                this.prjUtils.get(entity.mapName).setLayerBounds(wmsCapabilities);
            }
            WMSLayerNameTransformer transformer = new WMSLayerNameTransformer(wmsCapabilities);
            transformer.encoderLayerName(wmsCapabilities.layers);
            this.layerNameTransformer = transformer;
            return wmsCapabilities;
        } catch (InvalidLayerException e) {
            throw new OGCException(e);
        }
    }

    /**
     * Loads each map's parameters and computes its dpi once, then converts every top-level layer.
     * Layers that fail conversion are logged and dropped, so one bad layer never removes the whole
     * map from capabilities.
     */
    private List<WMSLayer> buildLayers() throws OGCException, InvalidLayerException {
        List<WMSLayer> result = new ArrayList<WMSLayer>();
        for (WMSEntity entity : this.entities) {
            WMSParameter wmsParameter = this.loadWMSParameter(entity.mapName);
            if (wmsParameter == null) {
                continue;
            }
            Rectangle2D mapBounds = wmsParameter.bounds;
            double dpi = DefaultWMS.computeDpi(wmsParameter);
            for (int i = 0; i < wmsParameter.layers.size(); i++) {
                WMSLayer currentLayer = null;
                Layer mapLayer = wmsParameter.layers.get(i);
                try {
                    currentLayer = this.convertLayer(mapLayer, wmsParameter.bounds, dpi);
                } catch (InvalidLayerException ile) {
                    logger.debug("convertUGCMapLayerToWMSLayer failed", ile);
                    // ignore current layer;
                    continue;
                }
                if (currentLayer != null) {
                    // In serve-all mode, and for leaf layers, the top-level layer itself is
                    // queryable and its children are not listed. Otherwise a group becomes a
                    // non-queryable container and its children are added recursively.
                    if (this.serveAllMaps || !this.hasChildLayers(mapLayer)) {
                        currentLayer.queryable = true;
                    } else {
                        currentLayer.queryable = false;
                        for (int j = 0; j < mapLayer.subLayers.size(); j++) {
                            Layer subLayer = mapLayer.subLayers.get(j);
                            // A null child is only logged here; convertLayer then rejects it with
                            // InvalidLayerException, which the catch below turns into a skip.
                            if (subLayer == null) {
                                logger.debug(resourceManager.getMessage("DefaultWMS.nullLayer"),
                                        new Object[]{wmsParameter.name, String.valueOf(j)});
                            }
                            try {
                                // Children are added only when the map has bounds, because
                                // getApproximateBounds needs them to compute each child's lat/lon
                                // box.
                                if (wmsParameter.bounds != null) {
                                    DefaultWMS.this.addSubLayer(currentLayer, subLayer, mapBounds, dpi);
                                }
                            } catch (InvalidLayerException e) {
                                continue;
                            }
                        }
                    }
                    result.add(currentLayer);
                }
            }
        }
        return result;
    }

    /**
     * Serve-all mode has no single map to name, so the title is null. Otherwise the single map's
     * description is used, or its name when the description is blank.
     */
    private String buildTitle() throws OGCException {
        if (this.serveAllMaps) {
            return null;
        }
        WMSParameter wmsParameter = this.loadWMSParameter(this.entities.get(0).mapName);
        if (StringUtils.isNotBlank(wmsParameter.description)) {
            return wmsParameter.description;
        } else {
            return wmsParameter.name;
        }
    }

    /**
     * Rejects null layers and layers without bounds with InvalidLayerException, which every caller
     * catches and treats as "skip this layer". Title prefers the caption over the name. Style
     * entries are added only for UGCLayer instances whose type is UGC.
     */
    private WMSLayer convertLayer(Layer layer, Rectangle2D mapBounds, double dpi) throws InvalidLayerException {
        if (layer == null) {
            throw new InvalidLayerException();
        }
        if (layer.bounds == null) {
            logger.debug(resourceManager.getMessage("DefaultWMS.nullLayerBounds", layer.name));
            throw new InvalidLayerException();
        }
        WMSLayer wmsLayer = new WMSLayer();

        wmsLayer.name = layer.name;
        wmsLayer.caption = layer.caption;
        wmsLayer.description = layer.description;
        wmsLayer.queryable = layer.queryable;
        wmsLayer.bounds = new Rectangle2D(layer.bounds);
        wmsLayer.latLonBoundingBox = this.getApproximateBounds(layer.bounds, mapBounds);
        if (StringUtils.isNotBlank(layer.caption)) {
            wmsLayer.title = layer.caption;
        } else {
            wmsLayer.title = layer.name;
        }

        wmsLayer.visible = layer.visible;

        if (layer instanceof UGCLayer && layer.type.equals(LayerType.UGC)) {
            //处理style标签
            this.styleHelper.setWMSLayerStyleInfo(wmsLayer, (UGCLayer) layer, dpi);
        }

        return wmsLayer;
    }

    /**
     * Rescales layer bounds linearly from the map extent onto the whole globe. For example, map
     * (0,0)-(1000,500) and layer (250,125)-(500,250) give leftLon -90, rightLon 0, bottom lat -45,
     * top lat 0. With null map bounds the layer bounds object itself is returned, not a copy.
     */
    protected Rectangle2D getApproximateBounds(Rectangle2D layerBounds, Rectangle2D mapBounds) {
        if (mapBounds == null) {
            return layerBounds;
        }
        if (DefaultWMS.worldBounds.contains(mapBounds)) {
            return new Rectangle2D(layerBounds);
        }
        double leftLon = (layerBounds.getLeft() - mapBounds.getLeft()) * lonSpan / mapBounds.width() - lonHalfSpan;
        double rightLon = (layerBounds.getRight() - mapBounds.getLeft()) * lonSpan / mapBounds.width() - lonHalfSpan;
        double leftLat = (layerBounds.getBottom() - mapBounds.getBottom()) * lonHalfSpan / mapBounds.height() - latHalfSpan;
        double rightLat = (layerBounds.getTop() - mapBounds.getBottom()) * lonHalfSpan / mapBounds.height() - latHalfSpan;
        return new Rectangle2D(leftLon, leftLat, rightLon, rightLat);
    }

    /**
     * Recurses depth-first. A child is attached to its parent before its own children are visited,
     * so one failing grandchild is logged and skipped without losing the branch. A failure
     * converting ugcSubLayer itself propagates to the caller, which skips it. Leaves are queryable
     * and groups are not.
     */
    private void addSubLayer(WMSLayer wmsLayer, Layer ugcSubLayer, Rectangle2D mapBounds, double dpi) throws InvalidLayerException {
        WMSLayer subLayer = this.convertLayer(ugcSubLayer, mapBounds, dpi);
        wmsLayer.subLayers.add(subLayer);
        if (hasChildLayers(ugcSubLayer) ) {
            subLayer.queryable = false;
            for (int i = 0; i < ugcSubLayer.subLayers.size(); i++) {
                try {
                    this.addSubLayer(subLayer, ugcSubLayer.subLayers.get(i), mapBounds, dpi);
                } catch (InvalidLayerException ile) {
                    // ignore current layer
                    logger.debug("", ile);
                }
            }
        }else{
            subLayer.queryable = true;
        }
    }

    /**
     * 获取 WMS 能力描述头部信息
     *
     * @return 返回
     * @throws OGCException 创建XML解析器异常或者<code>ServiceDescription</code>信息出错
     */
    protected static ServiceDescription getCapabilitiesHeadInfo() throws OGCException {
        // Reads the bean "wmsConfiguration" as a string map from the classpath Spring file; keys
        // missing from the file leave the matching fields null. The context is closed in finally
        // even when the bean lookup fails.
        String filePath = "config/WMSCapabilitisConfig.xml";
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(filePath);
        try {
            java.util.Map<String, String> serviceDescMaps = (java.util.Map<String, String>) context.getBean("wmsConfiguration");
            ServiceDescription serviceDescription = new ServiceDescription();
            serviceDescription.name = serviceDescMaps.get("Name");
            serviceDescription.title = serviceDescMaps.get("Title");
            serviceDescription.serviceAbstract = serviceDescMaps.get("Abstract");
            serviceDescription.onlineResource = serviceDescMaps.get("OnlineResource");
            serviceDescription.fees = serviceDescMaps.get("Fees");
            serviceDescription.accessConstraints = serviceDescMaps.get("AccessConstraints");
            // Only one keyword is supported: the single "Keyword" entry becomes a one-element
            // array.
            serviceDescription.keywords = new String[1];
            serviceDescription.keywords[0] = serviceDescMaps.get("Keyword");
            serviceDescription.onlineResource = serviceDescMaps.get("OnlineResource");

            ContactInformation contactInfo = new ContactInformation();
            contactInfo.person = serviceDescMaps.get("ContactPerson");
            contactInfo.organization = serviceDescMaps.get("ContactOrganization");
            // The position is read from the key exactly as spelled in this call, so the
            // configuration file must use that same key.
            contactInfo.position = serviceDescMaps.get("CotactPosition");

            contactInfo.addressType = serviceDescMaps.get("AddressType");
            contactInfo.address = serviceDescMaps.get("Address");
            contactInfo.city = serviceDescMaps.get("City");
            contactInfo.stateOrProvince = serviceDescMaps.get("StateOrProvince");
            contactInfo.postCode = serviceDescMaps.get("PostCode");
            contactInfo.country = serviceDescMaps.get("Country");
            contactInfo.voiceTelephone = serviceDescMaps.get("ContactVoiceTelephone");
            contactInfo.facsimileTelephone = serviceDescMaps.get("ContactFacsimileTelephone");
            contactInfo.electronicMailAddress = serviceDescMaps.get("ContactElectronicMailAddress");

            serviceDescription.contactInformation = contactInfo;
            return serviceDescription;
        } finally {
            context.close();
        }
    }

    @Override
    public WMSFeatureInfo[] getFeatureInfo(String version, WMSQueryParameter wms) throws OGCException {
        this.ensureInitialized(version);
        this.layerNameTransformer.decodeLayerName(wms);
        List<WMSFeatureInfo> result = new LinkedList<WMSFeatureInfo>();
        if (StringUtils.isNotBlank(wms.mapName)) {
            addFeatureInfos(result, queryEntity(version, wms, this.findEntity(wms.mapName), this.loadWMSParameter(wms.mapName)));
        } else {
            for (int i = 0; i < wms.queryLayers.length; i++) {
                String currentLayerName = wms.queryLayers[i];
                WMSEntity currentEntity = this.findEntity(currentLayerName);
                if (currentEntity == null) {
                    continue;
                }
                WMSParameter parameter = this.loadWMSParameter(currentLayerName);
                WMSQueryParameter currentParam = new WMSQueryParameter(wms);
                // In serve-all mode the query is widened to every leaf layer of the matched map,
                // replacing the client's layer list for that map.
                if (this.serveAllMaps) {
                    currentParam = this.applyQueryLayers(parameter, wms);
                }
                addFeatureInfos(result, queryEntity(version, currentParam, currentEntity, parameter));
            }
        }
        return result.toArray(new WMSFeatureInfo[result.size()]);
    }

    /**
     * Follows the same path as getFeatureInfo but returns only the results of the first
     * query-layer name that matches an entity, or an empty list when none matches.
     */
    private List<QueryResult> queryLayers(String version, WMSQueryParameter wms) throws OGCException {
        this.ensureInitialized(version);
        this.layerNameTransformer.decodeLayerName(wms);
        if (StringUtils.isNotBlank(wms.mapName)) {
            return queryEntity(version, wms, this.findEntity(wms.mapName), this.loadWMSParameter(wms.mapName));
        } else {
            for (int i = 0; i < wms.queryLayers.length; i++) {
                String currentLayerName = wms.queryLayers[i];
                WMSEntity currentEntity = this.findEntity(currentLayerName);
                if (currentEntity == null) {
                    continue;
                }
                WMSParameter parameter = this.loadWMSParameter(currentLayerName);
                WMSQueryParameter currentParam = new WMSQueryParameter(wms);
                if (this.serveAllMaps) {
                    currentParam = this.applyQueryLayers(parameter, wms);
                }
                return queryEntity(version, currentParam, currentEntity, parameter);
            }
        }
        return new LinkedList<QueryResult>();
    }

    /**
     * Turns nearest-feature query results into feature members. Each has an optional geometry
     * property and one property per field, and is finally normalized so that generated names are
     * valid XML names.
     */
    public FeatureCollection getFeatureCollection(String version, WMSQueryParameter wms) throws OGCException {
        List<QueryResult> results = this.queryLayers(version, wms);
        FeatureMember fm;
        FeatureCollection fc = new FeatureCollection();
        for (QueryResult nr : results) {

            for (int iDataset = 0; iDataset < nr.recordsets.length; iDataset++) {
                Recordset rs = nr.recordsets[iDataset];
                if (isEmptyRecordset(rs)) {
                    continue;
                }
                int fieldCount = rs.fields.length;
                for (int iFeature = 0; iFeature < rs.features.length; iFeature++) {
                    Feature feature = rs.features[iFeature];
                    if (isMalformedFeature(feature, fieldCount)) {
                        continue;
                    }
                    fm = new FeatureMember();
                    String dsName = "";
                    // The dataset name is cut at "@" and then at "#", so "Roads@World" becomes
                    // "Roads". Members get ids of the form name.geometryId.
                    if (rs.datasetName.indexOf("@") > -1) {
                        dsName = rs.datasetName.substring(0, rs.datasetName.indexOf("@"));
                    } else {
                        dsName = rs.datasetName;
                    }
                    if (dsName.indexOf("#") > -1) {
                        dsName = dsName.substring(0, rs.datasetName.indexOf("#"));
                    }
                    fm.type = new FeatureType();
                    fm.type.name = new QName("http://www.openplans.org/topp", dsName, "topp");
                    if (feature.geometry != null) {
                        fm.id = dsName + "." + feature.geometry.id;
                        Property property = new Property();
                        Geometry geo = feature.geometry;
                        property.value = geo;
                        // A geometry with more than one part is typed as the multi variant, e.g. a
                        // two-part REGION becomes GML_MULTI_POLYGON. Other geometry types leave
                        // property.type null, so no geometry property is added.
                        switch (feature.geometry.type) {
                            case POINT:
                                if (geo.parts.length > 1) {
                                    property.type = PropertyType.GML_MULTI_POINT;
                                } else {
                                    property.type = PropertyType.GML_POINT;
                                }
                                break;
                            case LINE:
                                if (geo.parts.length > 1) {
                                    property.type = PropertyType.GML_MULTI_LINE;
                                } else {
                                    property.type = PropertyType.GML_LINE;
                                }
                                break;
                            case REGION:
                                if (geo.parts.length > 1) {
                                    property.type = PropertyType.GML_MULTI_POLYGON;
                                } else {
                                    property.type = PropertyType.GML_POLYGON;
                                }
                                break;
                            default:
                                break;
                        }
                        if (property.type != null) {
                            property.name = new QName("the_geom");
                            fm.propertyList.add(property);
                        }
                    }

                    // Field properties are taken by position; isMalformedFeature has already
                    // ensured there are as many values as fields.
                    for (int j = 0; j < rs.fields.length; j++) {
                        Property property = new Property();
                        property.name = new QName(rs.fields[j]);
                        property.type = PropertyType.valueOf(rs.fieldTypes[j]);
                        property.value = feature.fieldValues[j];
                        fm.propertyList.add(property);
                    }
                    fc.add(fm);
                }
            }
        }

        normalizeCollection(fc); // 保证编码后的rootname，featurename和propertyname都是NCName
        return fc;
    }

    /**
     * 保证输出GML满足符合NCName
     */
    private void normalizeCollection(FeatureCollection fc) {
        List<FeatureMember> members = fc.memberList;
        if (members == null) {
            return;
        }

        for (int i = 0; i < members.size(); i++) {
            FeatureMember fm = members.get(i);
            if (fm == null) {
                continue;
            }
            // fix fid
            fm.id = normalizeFeatureId(fm.id);

            if (fm.type != null && fm.type.name != null) {
                fm.type.name = normalizeQName(fm.type.name);
            }

            List<Property> list = fm.propertyList;
            if (list == null) {
                continue;
            }
            for (int j = 0; j < list.size(); j++) {
                Property data = list.get(j);
                QName name = data.name;
                data.name = new QName(name.getNamespaceURI(), name.getLocalPart(), toNcName(name.getPrefix()));
            }
        }
    }

    private QName normalizeQName(QName name) {
        return new QName(name.getNamespaceURI(), toNcName(name.getLocalPart()), toNcName(name.getPrefix()));
    }

    /**
     * Prefixes "z" when the name starts with a digit, e.g. "3roads" becomes "z3roads"; any other
     * string, including null, is returned unchanged.
     */
    private String toNcName(String src) {
        if (src == null) {
            return null;
        }

        String result = src;
        if (digitStartPattern.matcher(result).find()) { // 符合正则表达式，即以digit开始，则加add前缀
            result = "z" + result;
        }
        return result;
    }

    /**
     * Only ids with exactly three dot-separated segments are rewritten, e.g. "1a.2b.7" becomes
     * "z1a.z2b.7", with the last segment kept. The two-segment ids built in getFeatureCollection
     * pass through unchanged unless the dataset name contains a dot.
     */
    private String normalizeFeatureId(String fid) {
        if (fid == null) {
            return null;
        }
        String[] segs = fid.split("\\.");
        if (segs.length != 3) {
            return fid;
        }
        return (toNcName(segs[0]) + "." + toNcName(segs[1]) + "." + segs[2]);
    }

    /**
     * Returns a copy of the request whose queryLayers lists every leaf layer name of the map, so
     * the caller's request is left as it was.
     */
    private WMSQueryParameter applyQueryLayers(WMSParameter wmsParameter, WMSQueryParameter wms) {
        WMSQueryParameter clone = new WMSQueryParameter(wms);
        List<String> layerList = new ArrayList<String>();
        LayerCollection layers = new LayerCollection();
        for (Layer current : wmsParameter.layers) {
            layers.add(current);
        }
        collectLayerNames(layerList, layers);
        clone.queryLayers = layerList.toArray(new String[layerList.size()]);
        return clone;
    }

    /**
     * Depth-first: groups contribute only their leaves, in collection order, and null entries are
     * skipped. The same list is filled and returned.
     */
    private List<String> collectLayerNames(List<String> names, LayerCollection layers) {
        for (int i = 0; i < layers.size(); i++) {
            Layer currentLayer = layers.get(i);
            if (currentLayer != null) {
                if (this.hasChildLayers(currentLayer)) {
                    collectLayerNames(names, currentLayer.subLayers);
                } else {
                    names.add(currentLayer.name);
                }
            }

        }
        return names;
    }

    /**
     * Puts the request's bounds into the map's coordinate system, sets the view from the request,
     * then runs one nearest search per query layer around the helper's query center. Null results
     * are dropped.
     */
    private List<QueryResult> queryEntity(String version, WMSQueryParameter wms, WMSEntity entity, WMSParameter wmsParameter) throws OGCException {
        PrjCoordSys targetPrjCoordSys;
        if (version.trim().equals(version100) || version.trim().equals(version111)) {
            targetPrjCoordSys = PrjCoordSysConversionTool.decode(wms.srs);
        } else {
            targetPrjCoordSys = PrjCoordSysConversionTool.decode(wms.crs);
        }
        // Passes the map's system and the system decoded from the request to convertQueryBounds,
        // which overwrites wms.bounds in place.
        this.convertQueryBounds(wmsParameter.prjCoordSys, targetPrjCoordSys, wms);

        wmsParameter.viewer = new Rectangle(0, 0, wms.width, wms.height);
        wmsParameter.viewBounds = wms.bounds;

        WMSPrjUtil wmsPrjUtil = this.prjUtils.get(entity.mapName);
        Point2D point2D = wmsPrjUtil.getQueryCenter(wms);

        Geometry geo = Geometry.fromPoint2D(point2D);
        double tolerance = 0d;
        try {
            // Tolerance comes from the map parameters adjusted for this view, scaled by the unit
            // length. If getMapParameter fails it stays 0, and findNearestResult then runs a
            // single search without widening.
            MapParameter tempParam = applyToMapParameter(this.mapService.getMapParameter(entity.mapName), wmsParameter);
            tolerance = Utils.getMaxDistance(tempParam, measureUnitLength(entity.mapName));
        } catch (MapException e) {
            logger.warn("getMapParameter is error", e);
        }

        int maxFeatureCount = wms.featureCount;
        List<QueryResult> result = new LinkedList<QueryResult>();
        for (int i = 0; i < wms.queryLayers.length; i++) {
            QueryParameterSet set = new QueryParameterSet();
            set.queryParams = new QueryParameter[1];
            set.queryParams[0] = new QueryParameter();
            set.expectCount = wms.featureCount;
            set.queryParams[0].name = wms.queryLayers[i];
            QueryResult queryResult = this.findNearestResult(geo, tolerance, set, maxFeatureCount, wmsParameter.name);
            if (queryResult != null) {
                result.add(queryResult);
            }
        }
        return result;
    }

    /**
     * Every exception, checked or not, is wrapped in an OGCException whose localized message names
     * the map. Callers such as renderMap and queryEntity modify the returned object.
     */
    private WMSParameter loadWMSParameter(String mapName) throws OGCException {
        try {

            return this.mapService == null ?
                    WMSParameter.getImageWMSParameter(this.imageService.getDefaultImageServiceParameter(mapName)) :
                    WMSParameter.getMapWMSParameter(this.mapService.getDefaultMapParameter(mapName));
        } catch (Exception e) {
            throw new OGCException(resourceManager.getMessage("DefaultWMS.getDefaultMapState.getDefaultMapParameter.failed", mapName), e);
        }
    }

    private void addFeatureInfos(List<WMSFeatureInfo> result, List<QueryResult> nearests) {
        for (QueryResult nearest : nearests) {
            addFeatureInfo(result, nearest);
        }
    }

    /**
     * Copies the field names and values of each well-formed feature, skipping empty recordsets. A
     * feature info equal to one already collected is not added again.
     */
    private void addFeatureInfo(List<WMSFeatureInfo> result, QueryResult nearest) {
        for (int iDataset = 0; iDataset < nearest.recordsets.length; iDataset++) {
            Recordset recordset = nearest.recordsets[iDataset];
            if (isEmptyRecordset(recordset)) {
                continue;
            }
            int fieldCount = recordset.fields.length;
            for (int iFeature = 0; iFeature < recordset.features.length; iFeature++) {
                if (isMalformedFeature(recordset.features[iFeature], fieldCount)) {
                    continue;
                }
                WMSFeatureInfo featureInfo = new WMSFeatureInfo();
                featureInfo.fieldNames = new String[fieldCount];
                featureInfo.fieldValues = new String[fieldCount];
                System.arraycopy(recordset.fields, 0, featureInfo.fieldNames, 0, fieldCount);
                System.arraycopy(recordset.features[iFeature].fieldValues, 0, featureInfo.fieldValues, 0, fieldCount);
                if (!result.contains(featureInfo)) {
                    result.add(featureInfo);
                }
            }
        }
    }

    /**
     * A feature whose value count differs from the field count is skipped, e.g. 3 fields with 2
     * values, so one inconsistent layer does not break the whole response.
     */
    private static boolean isMalformedFeature(Feature feature, int fieldCount) {
        if (feature == null || feature.fieldValues == null || feature.fieldValues.length != fieldCount) { // 防止某个图层返回异常导致整个get出异常
            return true;
        }
        return false;
    }

    /**
     * A recordset with no field names or a null feature array is skipped as a whole.
     */
    private static boolean isEmptyRecordset(Recordset recordset) {
        return recordset == null || recordset.fields == null || recordset.fields.length == 0 || recordset.features == null;
    }

    /**
     * Doubles the tolerance after each search while fewer than maxFeatureCount features were
     * found, stopping beyond four times the start. With an initial 5 it searches at 5, 10 and 20,
     * then stops because 40 exceeds 20. A start of 0 runs exactly one search.
     */
    private QueryResult findNearestResult(Geometry geo, double tolerance, QueryParameterSet set, int maxFeatureCount, String mapName) throws OGCException {
        QueryResult nearests;
        double definedMaxTolerance = tolerance * 4;
        // 结果不足时逐步扩大容限，最多到初始容限的 4 倍
        do {
            try {
                nearests = this.mapService.findNearest(geo, tolerance, set, mapName);
            } catch (Exception err) {
                // Some exceptions carry no message, so toString is used to keep the OGCException
                // text non-null.
                String message = err.getMessage();
                if (message == null) {
                    message = err.toString();
                }

                throw new OGCException(message, err);
            }
            tolerance *= 2;
        } while (nearests != null && nearests.currentCount < maxFeatureCount && tolerance > 0 && tolerance <= definedMaxTolerance);
        return nearests;
    }


    /**
     * 像素到地理位置转换
     *
     * @param point    该点的像素坐标
     * @param mapParam 对应的 mapParam
     * @return 该点对应的地理位置，如果 <code>mapParam.viewBounds</code> 和
     * <code>mapParam.viewer</code> 有效，返回地理位置；否则返回 null。
     */
    protected static Point2D pointPixelToPoint2D(Point point, MapParameter mapParam) {
        // Returns null unless both rectangles are valid. Pixel y grows downward, so it is flipped
        // against the viewer height. For example, bounds (0,0)-(100,50) and viewer 200x100 give
        // scale 0.5, and pixel (40,20) maps to (20,40).
        Point2D result = null;
        if (mapParam.viewBounds.isValid() && mapParam.viewer.isValid()) {
            result = new Point2D();
            double leftBottomScale = (mapParam.viewBounds.rightTop.x - mapParam.viewBounds.leftBottom.x) / (mapParam.viewer.rightBottom.x - mapParam.viewer.leftTop.x);
            double leftTopScale = (mapParam.viewBounds.rightTop.y - mapParam.viewBounds.leftBottom.y) / (mapParam.viewer.rightBottom.y - mapParam.viewer.leftTop.y);
            result.x = mapParam.viewBounds.leftBottom.x + point.x * leftBottomScale;
            result.y = mapParam.viewBounds.leftBottom.y + (mapParam.viewer.rightBottom.y - mapParam.viewer.leftTop.y - point.y) * leftTopScale;
        }
        return result;
    }

    @Override
    public byte[] getMap(String version, WMSMapParameter wms) throws OGCException {
        this.ensureInitialized(version);
        if (StringUtils.isNotBlank(wms.mapName)) {
            return this.renderMap(this.findEntity(wms.mapName), wms);
        }
        WMSMapParameter currentParameter = new WMSMapParameter(wms);
        // When LAYERS is empty but an SLD body is given, the layer list is taken from the SLD.
        if (ArrayUtils.isEmpty(wms.layers) && StringUtils.isNotBlank(wms.sldBody)) {
            currentParameter.layers = this.styleHelper.getWMSMapLayerInfo(wms.sldBody);
        }
        // renderParameter is copied before decoding, so it keeps the encoded names; renderMap
        // decodes names itself after filtering layers with them.
        WMSMapParameter renderParameter = new WMSMapParameter(currentParameter);
        List<byte[]> images = new ArrayList<byte[]>();
        this.layerNameTransformer.decodeLayerName(currentParameter);
        for (int i = 0; i < currentParameter.layers.length; i++) {
            WMSEntity entity = this.findEntity(currentParameter.layers[i]);
            if (entity == null) {
                continue;
            }
            if (i != 0) {
                // Every image after index 0 is rendered transparent so it can be stacked on the
                // earlier ones in mergeImages.
                renderParameter.transparent = true;
            }
            images.add(this.renderMap(entity, renderParameter));
        }
        // A single image is returned as rendered. Zero or several go through mergeImages, which
        // returns a blank canvas when the list is empty.
        return images.size() == 1 ? images.get(0) : this.mergeImages(images, wms);
    }

    /**
     * @param version  WMS版本号：1.0.0,1.1.1
     * @param maparams 地图输出请求参数
     * @return 图例图片的二级制数组
     * @throws MapException 分析服务配置和请求所得信息时的异常
     */
    @Override
    public byte[] getLegendGraphic(String version, WMSMapParameter maparams) throws MapException {
        try {
            this.ensureInitialized(version);
        } catch (OGCException e) {
            // Only the message of the initialization failure is kept, because this method can
            // throw only MapException.
            throw new MapException(e.getMessage());
        }
        MapParameter mapParam = this.mapService.getMapParameter(maparams.mapName);
        List<Layer> layers = mapParam.layers;
        WMSMapParameter realMapParams = new WMSMapParameter(maparams);

        Layer layer = null;
        for (int i = 0; i < realMapParams.layers.length; i++) {
            // Encoded names are translated first; when the transformer knows no real name, the
            // name as sent is tried.
            String lay = layerNameTransformer.getRealLayerName(realMapParams.layers[i]);
            if(StringUtils.isEmpty(lay)){
                lay = realMapParams.layers[i];
            }
            layer = this.findLayerByName(layers, lay);
            if (layer != null) {
                break;
            }
        }

        String rule = maparams.rule;
        String defaultImgUrl = "";
        ResourceType type = null;
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        Style style = null;

        // Groups, image, grid and unknown layers always get a fixed image. A null layer falls to
        // the unknown image, because instanceof is false for null.
        if (layer != null && this.hasSubLayers(layer)) {
            defaultImgUrl = contextClassLoader.getResource(themeImagePath + "layerGroup.png").toString();
        } else if (layer instanceof UGCImageLayer) {
            defaultImgUrl = contextClassLoader.getResource(themeImagePath + "ImageLayerImage.png").toString();
        } else if (layer instanceof UGCThemeLayer) {
            UGCThemeLayer themeLayer = (UGCThemeLayer) layer;
            Theme theme = themeLayer.theme;
            if (rule == null || rule.equals("")) { // 当未传递rule时，返回缺省图片
                defaultImgUrl = this.getThemeImageUrl(theme);
            } else {
                //获取resource的参数
                ResourceParameter parameter = this.buildThemeResourceParameter(themeLayer, rule);
                type = parameter.type;
                style = parameter.style;
            }

        } else if (layer instanceof UGCVectorLayer) {
            UGCVectorLayer vectorLayer = (UGCVectorLayer) layer;
            style = vectorLayer.style;
            DatasetType dataType = vectorLayer.datasetInfo.type;
            if (DatasetType.LINE.equals(dataType)) {
                type = ResourceType.SYMBOLLINE;
            } else if (DatasetType.POINT.equals(dataType)) {
                type = ResourceType.SYMBOLMARKER;
            } else if (DatasetType.REGION.equals(dataType)) {
                type = ResourceType.SYMBOLFILL;
            } else {
                // Dataset types other than line, point and region get a fixed per-type image from
                // LegendUtils instead of a rendered symbol.
                defaultImgUrl = this.getVectorImageUrl(dataType);
            }
        } else if (layer instanceof UGCGridLayer) {
            defaultImgUrl = contextClassLoader.getResource(themeImagePath + "ImageLayerGrid.png").toString();
        } else {
            defaultImgUrl = contextClassLoader.getResource(themeImagePath + "ImageLayerUnknown.png").toString();
        }

        // A blank URL means a symbol is to be rendered. A null theme URL also ends here, and
        // without a style and type it yields an empty array.
        if (StringUtils.isNotBlank(defaultImgUrl)) {
            return encodeImage(getBufferedImage(defaultImgUrl, maparams.width, maparams.height), "png");
        } else {
            // 获取style对应的图片的二进制数组
            if (style == null || type == null) {
                //直接返回一个空的byte[]
                return new byte[0];
            } else {
                ResourceParameter param = new ResourceParameter();
                param.style = style;
                param.outputOption = new ImageOutputOption();
                param.height = maparams.height;
                param.width = maparams.width;
                param.type = type;
                param.mapName = maparams.mapName;

                byte[] result;
                try {
                    // Service failures while rendering the symbol give an empty image rather than
                    // an error.
                    result = this.mapService.getResource(param, null);
                } catch (MapException e) {
                    result = new byte[]{};
                }

                return result;
            }
        }
    }

    /**
     * Searches nested sublayers under every top-level layer before comparing top-level names, so a
     * nested layer wins over a top-level layer with the same name.
     */
    private Layer findLayerByName(List<Layer> layers, String layerName) {
        Layer layerSearched;
        for (int j = 0; j < layers.size(); j++) {
            layerSearched = findSubLayerByName(layers.get(j), layerName);
            if (layerSearched != null) {
                return layerSearched;
            }
        }

        for (int j = 0; j < layers.size(); j++) {
            if (StringUtils.isNotBlank(layers.get(j).name) && layers.get(j).name.equals(layerName)) {
                return layers.get(j);
            }
        }
        return null;
    }

    /**
     * At each level the direct children are checked through LayerCollection.get(String) before
     * descending into each child in order.
     */
    private Layer findSubLayerByName(Layer layer, String layerName) {
        if (layer.subLayers != null && layer.subLayers.size() > 0) {

            for (int i = 0; i < layer.subLayers.size(); i++) {
                LayerCollection subLayers = layer.subLayers;
                Layer result = subLayers.get(layerName);
                if (result != null) {
                    return result;
                }
                for (int j = 0; j < subLayers.size(); j++) {
                    result = findSubLayerByName(subLayers.get(j), layerName);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }


    private String getThemeImageUrl(Theme theme) {
        if (theme == null) {
            return null;
        }
        return LegendUtils.getThemeImageAddress(theme, Thread.currentThread().getContextClassLoader());

    }

    /**
     * Picks the symbol style for one theme item chosen by the numeric rule, e.g. rule "2" on a
     * unique theme with three items uses items[2].style. Style and type are stored only when both
     * were found; otherwise the parameter stays empty and the caller returns an empty image.
     */
    private ResourceParameter buildThemeResourceParameter(UGCThemeLayer themeLayer, String rule) {
        ResourceParameter param = new ResourceParameter();
        ResourceType type = null;
        Style style = null;
        Pattern pattern = Pattern.compile("^\\d+$");
        Matcher matcher = pattern.matcher(rule);
        // A rule with anything but digits is answered as not found. Digits beyond int range make
        // Integer.valueOf throw NumberFormatException.
        if (!matcher.matches()) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
        }

        DatasetType dataType = themeLayer.datasetInfo.type;
        if (DatasetType.LINE.equals(dataType)) {
            type = ResourceType.SYMBOLLINE;
        } else if (DatasetType.POINT.equals(dataType)) {
            type = ResourceType.SYMBOLMARKER;
        } else if (DatasetType.REGION.equals(dataType)) {
            type = ResourceType.SYMBOLFILL;
        } else if (DatasetType.GRID.equals(dataType)) {
            // Grid datasets are drawn as fill symbols, like regions.
            type = ResourceType.SYMBOLFILL;
        }
        int index = Integer.valueOf(rule);

        Theme theme = themeLayer.theme;
        if (ThemeType.UNIQUE.equals(theme.type)) {
            if (((ThemeUnique) themeLayer.theme).items != null) {
                ThemeUniqueItem[] items = ((ThemeUnique) themeLayer.theme).items;
                if (isIndexInRange(index, items.length)) {
                    style = items[index].style;
                }
                // Unique themes fall back to the theme's default style when the index is out of
                // range or the item has no style. Graph themes fall back to the leader-line style.
                // Range themes have no fallback.
                if (style == null) {
                    // 子项未指定，使用默认风格
                    style = ((ThemeUnique) themeLayer.theme).defaultStyle;
                }
            }
        }
        if (ThemeType.GRAPH.equals(theme.type)) {
            if (theme instanceof ThemeGraph) {
                if (((ThemeGraph) theme).items != null) {
                    ThemeGraphItem[] items = ((ThemeGraph) theme).items;
                    if (isIndexInRange(index, items.length)) {
                        style = items[index].uniformStyle;
                    }
                    if (style == null) {
                        style = ((ThemeGraph) theme).leaderLineStyle;
                    }
                }

            }
        }

        if (ThemeType.RANGE.equals(theme.type)) {
            if (theme instanceof ThemeRange) {
                if (((ThemeRange) themeLayer.theme).items != null) {
                    ThemeRangeItem[] items = ((ThemeRange) themeLayer.theme).items;
                    if (isIndexInRange(index, items.length)) {
                        style = items[index].style;
                    }
                }
            }
        }
        if (ThemeType.GRIDUNIQUE.equals(theme.type)) {
            if (theme instanceof ThemeGridUnique) {
                if (((ThemeGridUnique) theme).items != null) {
                    ThemeGridUniqueItem[] items = ((ThemeGridUnique) theme).items;
                    if (isIndexInRange(index, items.length)) {
                        // Grid unique items carry only a color, so a fresh style is built with
                        // that color as its fill.
                        style = new Style();
                        style.fillForeColor = items[index].color;
                    }
                }
            }
        }
        if (style != null && type != null) {
            param.style = style;
            param.type = type;
        }
        return param;
    }

    private boolean isIndexInRange(int index, int length) {
        return index >= 0 && index < length;
    }

    /**
     * ImageIO failures are rethrown unchecked so legend callers need not handle IOException.
     */
    private byte[] encodeImage(BufferedImage image, String formatName) {
        ByteArrayOutputStream imageByte = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, formatName, imageByte);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return imageByte.toByteArray();
    }

    /**
     * 获取一个固定大小的图例
     *
     * @param imagePath 图例路径
     * @param width     所要图例的宽度
     * @param height    所要图例的高度
     * @return 固定大小的图例
     */
    public BufferedImage getBufferedImage(String imagePath, int width, int height) {
        // Opens the URL, decodes it, and draws it scaled into a new ARGB canvas of exactly width
        // by height. The stream is closed in every case, and failures become IllegalStateException
        // carrying the path.
        InputStream imageis;
        try {
            imageis = new URL(imagePath).openStream();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(imagePath, e);
        } catch (IOException e) {
            throw new IllegalStateException(imagePath, e);
        }
        BufferedImage resuleImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics legendImageGraphics = resuleImage.getGraphics();
        BufferedImage image;
        try {
            image = ImageIO.read(imageis);
        } catch (IOException e1) {
            throw new IllegalStateException(imagePath, e1);
        } finally {
            IOUtils.closeQuietly(imageis);
        }
        legendImageGraphics.drawImage(image, 0, 0, width, height, null);
        return resuleImage;
    }

    private String getVectorImageUrl(DatasetType datasetType) {
        return LegendUtils.getVectorImageAddress(datasetType, Thread.currentThread().getContextClassLoader());
    }

    private boolean hasSubLayers(Layer layer) {
        if (layer.subLayers != null && layer.subLayers.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Loads the map's default parameters and changes them for the request. The changes cover
     * projection, view, visible layers, background and styles. It then asks the service for a
     * binary image and wraps it for the requested size.
     */
    private byte[] renderMap(WMSEntity entity, WMSMapParameter wms) throws OGCException {
        ImageOutputOption option = new ImageOutputOption();
        option.transparent = wms.transparent;
        // toOutputFormat compares against uppercase names only, so the format is uppercased with a
        // fixed locale first.
        String formatString = wms.format.toUpperCase(Locale.ENGLISH);
        option.format = this.toOutputFormat(formatString);
        OutputMapImage output;
        boolean viewAdjusted;
        WMSParameter wmsParameter;
        try {
            wmsParameter = this.mapService == null ?
                    WMSParameter.getImageWMSParameter(this.imageService.getDefaultImageServiceParameter(entity.mapName)) :
                    WMSParameter.getMapWMSParameter(this.mapService.getDefaultMapParameter(entity.mapName));

            // DPI is computed from the default parameters before the request changes the view.
            double dpi = computeDpi(wmsParameter);

            java.util.Map mapOptions = this.styleHelper.setWMSMapLayerInfo(wms, dpi);
            this.prjUtils.get(entity.mapName).tranform(wms, wmsParameter);
            wmsParameter.viewer = new Rectangle(0, 0, wms.width, wms.height);
            // Shrinks the viewer so it matches the aspect ratio of the view bounds; the flag tells
            // the image builder whether the viewer was changed.
            viewAdjusted = this.adjustViewerAspect(wmsParameter.viewBounds, wmsParameter.viewer);
            // Filtering uses the still-encoded names, because matchLayerInTree and matchLayer
            // translate them through the transformer; decoding comes only afterwards.
            wmsParameter = this.filterLayersByName(wmsParameter, wms.layers);
            this.layerNameTransformer.decodeLayerName(wms);
            // Background color is set only for opaque output, and only when bgcolor is not the
            // literal compared here. That literal holds characters parseHex rejects.
            if (!option.transparent && !"0xGGGGGG".equals(wms.bgcolor)) {
                if (wmsParameter.backgroundStyle == null) {
                    wmsParameter.backgroundStyle = new Style();
                }
                wmsParameter.backgroundStyle.fillForeColor = this.parseColor(wms.bgcolor);
            }

            this.styleHelper.setMapParameterStyleInfo(wms, wmsParameter, mapOptions, dpi);

        } catch (MapException err) {
            throw new OGCException(err);
        } catch (NullPointerException e) {
            throw new OGCException(e);
        } catch (ImageException e) {
            throw new OGCException(e);
        }

        wmsParameter.returnType = ReturnType.BINARY;
        wmsParameter.returnImage = true;
        wmsParameter.displayFilter = wms.sqlFilter;
        try {
            if (this.mapService != null) {
                MapParameter mapImpl = this.applyToMapParameter(this.mapService.getDefaultMapParameter(entity.mapName), wmsParameter);
                output = OutputMapImage.getOutputMapImage(this.mapService.viewByBounds(mapImpl.viewBounds, mapImpl, option));
            } else {
                ImageServiceParameter imageImpl = this.applyToImageParameter(this.imageService.getDefaultImageServiceParameter(entity.mapName), wmsParameter);
                output = OutputMapImage.getOutputImageserviceImage(this.imageService.viewByBounds(imageImpl.viewBounds, imageImpl, option));
            }
        } catch (MapException err) {
            // Rendering failures carry the code "GetMapException" in the OGCException.
            OGCException ex = new OGCException(true, err.getMessage(), err);
            ex.setCode("GetMapException");
            throw ex;
        } catch (ImageException err) {
            OGCException ex = new OGCException(true, err.getMessage(), err);
            ex.setCode("GetMapException");
            throw ex;
        }

        WMSServiceImageDataBuilder builder = WMSServiceImageDataBuilder.newInstance(
                output, new Dimension(wms.width, wms.height), wms.format, viewAdjusted);
        return builder.build();
    }

    /**
     * Copies the prepared request fields onto the image service's default parameters and returns
     * that same object; a null default is rejected.
     */
    private ImageServiceParameter applyToImageParameter(ImageServiceParameter imageImpl, WMSParameter wmsParameter) throws ImageException {
        if (imageImpl == null) {
            throw new ImageException("imageServiceParameter is null");
        }
        imageImpl.name = wmsParameter.name;
        imageImpl.returnImage = wmsParameter.returnImage;
        imageImpl.viewBounds = wmsParameter.viewBounds;
        imageImpl.viewer = wmsParameter.viewer;
        imageImpl.prjCoordSys = wmsParameter.prjCoordSys;
        imageImpl.backgroundStyle = wmsParameter.backgroundStyle;
        imageImpl.returnType = wmsParameter.returnType;
        imageImpl.dynamicProjection = wmsParameter.dynamicProjection;
        imageImpl.layers = wmsParameter.layers;
        imageImpl.bounds = wmsParameter.bounds;
        imageImpl.scale = wmsParameter.scale;
        imageImpl.displayFilter = wmsParameter.displayFilter;

        return imageImpl;
    }

    /**
     * Same copy as for image parameters, minus displayFilter, applied to the map service's default
     * parameters.
     */
    private MapParameter applyToMapParameter(MapParameter mapImpl, WMSParameter wmsParameter) throws MapException {
        if (mapImpl == null) {
            throw new MapException("imageServiceParameter is null");
        }
        mapImpl.name = wmsParameter.name;
        mapImpl.returnImage = wmsParameter.returnImage;
        mapImpl.viewBounds = wmsParameter.viewBounds;
        mapImpl.viewer = wmsParameter.viewer;
        mapImpl.prjCoordSys = wmsParameter.prjCoordSys;
        mapImpl.backgroundStyle = wmsParameter.backgroundStyle;
        mapImpl.returnType = wmsParameter.returnType;
        mapImpl.dynamicProjection = wmsParameter.dynamicProjection;
        mapImpl.layers = wmsParameter.layers;
        mapImpl.bounds = wmsParameter.bounds;
        mapImpl.scale = wmsParameter.scale;
        return mapImpl;
    }

    /**
     * Exact, case-sensitive match on the map name; null when no entity serves that name.
     */
    private WMSEntity findEntity(String mapName) {
        for (WMSEntity e : this.entities) {
            if (e.mapName.equals(mapName)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Draws the images in list order at the origin of an ARGB canvas of the requested size, so
     * later images cover earlier ones. Empty arrays and images that fail to decode are skipped. An
     * encoding failure returns an empty array.
     */
    private byte[] mergeImages(List<byte[]> mapImages, WMSMapParameter wms) {
        BufferedImage combinedImg = new BufferedImage(wms.width, wms.height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = combinedImg.getGraphics();
        try {
            for (int i = 0; i < mapImages.size(); i++) {
                byte[] aImg = mapImages.get(i);

                if (ArrayUtils.isNotEmpty(aImg)) {
                    try (ByteArrayInputStream in = new ByteArrayInputStream(aImg)) {
                        BufferedImage oneLayerImg = ImageIO.read(in);
                        g.drawImage(oneLayerImg, 0, 0, oneLayerImg.getWidth(), oneLayerImg.getHeight(), null);
                    } catch (IOException e) {
                        logger.debug(Tool.getExceptionMsg(e.getClass().getName(), e));
                    }
                }
            }
        } finally {
            g.dispose();
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The request format string is passed to ImageIO as the format name, or "PNG" when it
            // is blank.
            String format = StringUtils.isNotBlank(wms.format) ? wms.format : "PNG";
            ImageIO.write(combinedImg, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            logger.debug(Tool.getExceptionMsg("IOException", e));
        }
        return new byte[0];
    }

    /**
     * 自动调整视图长宽比
     *
     * @param viewBounds 视图地理范围
     * @param viewer     视图剪裁区域
     * @return 对 viewer 进行调整后为 true， 否则为 false
     */
    private boolean adjustViewerAspect(Rectangle2D viewBounds, Rectangle viewer) {
        // Keeps the wider side and shrinks the other to match the bounds ratio. For example,
        // bounds 200x100 and viewer 256x256 set the viewer's bottom to 128. It changes viewer in
        // place and clamps a zero result to 1.
        double viewBoundsHeight = viewBounds.height();
        double viewBoundsWidth = viewBounds.width();

        int viewHeight = viewer.getHeight();
        int viewWidth = viewer.getWidth();
        int widthTemp = 0;//做中间变量，无其他意义
        int heightTemp = 0;//做中间变量，无其他意义

        // 此处判断与 0 的差值是否小于一个非常小的数，而不是直接相减
        if (Math.abs(viewBoundsWidth / viewBoundsHeight - (double) viewWidth / viewHeight) < 1E-10) {
            return false;
        }
        boolean result = false;
        if (viewBoundsWidth * viewHeight > viewBoundsHeight * viewWidth) {
            heightTemp = (int) (viewBoundsHeight * viewWidth / viewBoundsWidth);
            viewer.rightBottom.y = heightTemp == 0 ? 1 : heightTemp;
            result = true;
        } else if (viewBoundsWidth * viewHeight < viewBoundsHeight * viewWidth) {
            widthTemp = (int) (viewBoundsWidth * viewHeight / viewBoundsHeight);
            viewer.rightBottom.x = widthTemp == 0 ? 1 : widthTemp;
            result = true;
        }
        return result;
    }

    /**
     * Matches only the bare uppercase names PNG, GIF, BMP and JPEG, with JPEG mapped to JPG.
     * Anything else returns null.
     */
    private OutputFormat toOutputFormat(String format) {
        OutputFormat outputFormat = null;
        if ("PNG".equals(format)) {
            outputFormat = OutputFormat.PNG;
        } else if ("GIF".equals(format)) {
            outputFormat = OutputFormat.GIF;
        } else if ("BMP".equals(format)) {
            outputFormat = OutputFormat.BMP;
        } else if ("JPEG".equals(format)) {
            outputFormat = OutputFormat.JPG;
        }

        return outputFormat;
    }

    /**
     * Splits a hex color into 8-bit channels, e.g. "0xFF8000" parses to 16744448, giving red 255,
     * green 128, blue 0.
     */
    private Color parseColor(String value) {
        int color = this.parseHex(value);
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = (color & 0xff);
        return new Color(r, g, b);
    }

    /**
     * Hides every layer, then shows each requested layer together with its ancestors, moving each
     * matched branch to the front of its level. Requested names are handled in order, so the last
     * one matched ends first. The parameter is changed in place and returned.
     */
    private WMSParameter filterLayersByName(WMSParameter parameter, String[] layerNames) throws OGCException {
        WMSParameter result = parameter;
        List<Layer> layers = result.layers;
        List<Layer> allVisibleOld = new ArrayList<Layer>();

        for (int i = 0; i < result.layers.size(); i++) {
            // Records which layers were hidden before the request and negates every non-zero scale
            // limit.
            collectAndHideLayers(result.layers.get(i), allVisibleOld);
        }
        List<Layer> allVisible = new ArrayList<Layer>();
        List<Layer> allNotInvisible = new ArrayList<Layer>();

        for (int i = 0; i < layerNames.length; i++) {
            for (int j = 0; j < layers.size(); j++) {
                Layer tempLay = layers.get(j);
                if (matchLayerInTree(tempLay, layerNames[i], allVisible, allNotInvisible)) {
                    if (j != 0) {
                        Layer currentLayer = layers.get(j);
                        layers.remove(j);
                        layers.add(0, currentLayer);
                    }
                    break;
                }
            }
        }

        // Visibility of children is worked out from the hide state before the matched layers and
        // their ancestors are switched on by the loop below.
        this.updateLayerVisibility(layers, allVisibleOld);
        for (Layer layer : allNotInvisible) {
            layer.visible = true;
        }

        return result;
    }


    /**
     * Starts at each top-level layer with its current visibility. Top-level layers are never
     * passed to negateScales here, so they keep the sign set by collectAndHideLayers.
     */
    private void updateLayerVisibility(List<Layer> layers, List<Layer> allVisibleOld) {
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            this.applyLayerVisibility(layer, allVisibleOld, layer.visible);
        }
    }

    /**
     * Under a visible parent, children hidden before the request stay hidden. When no child is
     * visible yet, the others are shown, so requesting a group shows its originally visible
     * members. Negating their scales again restores the original limits. Children under a hidden
     * parent get the widest scale range instead.
     */
    private void applyLayerVisibility(Layer parent, List<Layer> allVisibleOld, boolean parentVisible) {
        LayerCollection subLayers = parent.subLayers;
        if (subLayers != null) {

            boolean isOnlyVisibleLayer = true;
            // The loop stops at the first visible child, leaving the flag true only when every
            // child is hidden.
            for (int i = 0; i < subLayers.size() && isOnlyVisibleLayer; i++) {
                isOnlyVisibleLayer = !subLayers.get(i).visible;
            }

            for (int i = 0; i < subLayers.size(); i++) {
                Layer layer = subLayers.get(i);
                if (parentVisible) {
                    if (allVisibleOld.contains(layer)) {
                        layer.visible = false;
                    } else if (isOnlyVisibleLayer) {
                        layer.visible = true;
                    }
                    this.negateScales(layer);
                } else {
                    this.resetScaleRange(layer);
                }
                this.applyLayerVisibility(layer, allVisibleOld, layer.visible);
            }
        }
    }

    /**
     * Widest range set here: maxScale becomes Double.MAX_VALUE and minScale becomes
     * Double.MIN_VALUE, the smallest positive double.
     */
    private void resetScaleRange(Layer layer) {
        if (layer instanceof UGCMapLayer) {
            UGCMapLayer mapLayer = (UGCMapLayer) layer;
            mapLayer.maxScale = Double.MAX_VALUE;
            mapLayer.minScale = Double.MIN_VALUE;
        }
    }

    /**
     * Zero limits are kept and non-zero ones change sign, so applying this twice restores the
     * original values.
     */
    private void negateScales(Layer layer) {
        if (layer instanceof UGCMapLayer) {
            UGCMapLayer mapLayer = (UGCMapLayer) layer;
            if (mapLayer.maxScale != 0) {
                mapLayer.maxScale = -mapLayer.maxScale;
            }
            if (mapLayer.minScale != 0) {
                mapLayer.minScale = -mapLayer.minScale;
            }
        }
    }

    private boolean hasChildLayers(Layer layer) {
        return layer.subLayers != null && layer.subLayers.size() != 0;
    }

    /**
     * Pre-order walk. Layers already hidden are added to the list, every layer is hidden, and the
     * non-zero scale limits of UGCMapLayer instances are negated.
     */
    private void collectAndHideLayers(Layer layer, List<Layer> allVisible) {
        if (!layer.visible) {
            allVisible.add(layer);
        }
        layer.visible = false;
        if (this.hasChildLayers(layer)) {
            for (int i = 0; i < layer.subLayers.size(); i++) {
                collectAndHideLayers(layer.subLayers.get(i), allVisible);
            }
        }
        if (layer instanceof UGCMapLayer) {
            UGCMapLayer mapLayer = (UGCMapLayer) layer;
            if (mapLayer.maxScale != 0) {
                mapLayer.maxScale = -mapLayer.maxScale;
            }
            if (mapLayer.minScale != 0) {
                mapLayer.minScale = -mapLayer.minScale;
            }
        }
    }

    /**
     * A map-level name is matched against this top-level layer by real name, ignoring case.
     * Otherwise the children are searched from last to first. The first child tree containing a
     * match is moved to index 0 and this layer is recorded as one to show.
     */
    private boolean matchLayerInTree(Layer root, String layerName, List<Layer> allVisible, List<Layer> allNotInvisible) throws OGCException {
        boolean hasVisible = false;
        if (this.layerNameTransformer.isMapLayer(layerName) && root.name.equalsIgnoreCase(layerNameTransformer.getRealLayerName(layerName))) {
            root.visible = true;
            allVisible.add(root);
            allNotInvisible.add(root);
            return true;
        } else {
            for (int i = root.subLayers.size() - 1; i >= 0; i--) {
                hasVisible = matchLayer(root.subLayers.get(i), layerName, allVisible, allNotInvisible);
                if (hasVisible) {
                    allNotInvisible.add(root);

                    if (i != 0) {
                        Layer currentLayer = root.subLayers.get(i);
                        root.subLayers.remove(i);
                        root.subLayers.add(0, currentLayer);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only names the transformer does not treat as map-level are matched here, ignoring case. Each
     * ancestor on the path to the match is recorded for showing, and its matched branch is moved
     * to index 0 as the recursion unwinds.
     */
    private boolean matchLayer(Layer root, String layerName, List<Layer> allVisible, List<Layer> allNotInvisible) throws OGCException {
        if (StringUtils.isBlank(layerName)) {
            return false;
        }
        if (!this.layerNameTransformer.isMapLayer(layerName) && root.name.equalsIgnoreCase(layerNameTransformer.getRealLayerName(layerName))) {
            root.visible = true;
            allVisible.add(root);
            allNotInvisible.add(root);
            return true;
        } else {
            if (this.hasChildLayers(root)) {
                for (int i = root.subLayers.size() - 1; i >= 0; i--) {
                    boolean hasVisible = matchLayer(root.subLayers.get(i), layerName, allVisible, allNotInvisible);
                    if (hasVisible) {    // 寻找到已显示的图层
                        allNotInvisible.add(root);
                        if (i != 0) {
                            Layer currentLayer = root.subLayers.get(i);
                            root.subLayers.remove(i);
                            root.subLayers.add(0, currentLayer);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Accepts an optional "0x" prefix and digits in either case. Any other character throws
     * IllegalArgumentException. More than eight digits overflow int without any error.
     */
    private int parseHex(String s) {
        String hexCode = "0123456789abcdef";
        int result = 0;
        s = s.toLowerCase(Locale.ENGLISH);
        if (s.startsWith("0x")) {
            s = s.substring(2);
        }
        for (int i = 0; i < s.length(); i++) {
            int hex = hexCode.indexOf(s.charAt(i));
            if (hex == -1) {
                throw new IllegalArgumentException();
            }
            result = result * 16 + hex;
        }
        return result;
    }

    /**
     * Marks a layer that cannot be converted. The layer-building loops catch it and skip that
     * layer.
     */
    private static class InvalidLayerException extends Exception {
        private static final long serialVersionUID = 1L;

        InvalidLayerException() {
        }
    }

    /**
     * Hands the request bounds, the system decoded from the request and the map's system to
     * CoordinateConversionTool and stores the result back into wms.bounds.
     */
    private void convertQueryBounds(PrjCoordSys globalTargetPrjCoordSys, PrjCoordSys globalLocalPrjCoordSys, WMSQueryParameter wms) {
        wms.bounds = CoordinateConversionTool.convert(wms.bounds, globalLocalPrjCoordSys, globalTargetPrjCoordSys);
    }

    /**
     * One served map. crs is the full advertised list and srs is the same list without CRS:84;
     * both are set in the constructor and never null afterwards.
     */
    static class WMSEntity {
        public String mapName;
        public String[] srs;
        public String[] crs;
    }
}
