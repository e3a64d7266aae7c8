/*
 * Turns a caller's JobInfo into a JobBuildConfig for a tile-cutting job. process first copies the
 * request and fills in defaults in getCheckedJobInfo. It then resolves the data connection either
 * to a component already registered on the server or to one it builds and disposes itself. From a
 * map, or from a 3D scene layer, it fills in the origin, cache bounds, projection, per-scale tile
 * sizes and resolutions. Map components are queried for map state without rendering an image,
 * while scene layers are computed arithmetically from scale, unit and a fixed 96 DPI. Cloud jobs
 * then get a fixed origin, and the finished config passes through the tile store preprocessor
 * before it is returned.
 */
package com.torrerio.services.components.impl;

import com.torrerio.server.api.Server;
import com.torrerio.services.components.JobInfoPREProcessor;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapBuilder;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.MapStatusHashcodePreProcessor;
import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceBuilder;
import com.torrerio.services.components.TileStorePreProcessor;
import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.components.commontypes.JobInfoPREProcessorParameter;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.MapCompConnInfo;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceJobParameter;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.SceneInfo;
import com.torrerio.services.components.commontypes.TaskAssignmentType;
import com.torrerio.services.components.commontypes.TerrainLayer;
import com.torrerio.services.components.commontypes.TileSize;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UTFGridJobParameter;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorJobParameter;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.resources.impl.CompConnFactory;
import com.torrerio.services.util.CloudTileTaskHelper;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>
 * 这个类实现了完成地图切图任务的预处理。任务预处理主要是从地图中获取构建瓦片所需的信息。
 * </p>
 */
public class DefaultJobInfoPREProcessor implements JobInfoPREProcessor {
    /**
     * Resource bundle name behind the localized logger below; loggerFactory is built from it, and
     * static field order ensures it exists first.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);

    private static LocLogger logger = loggerFactory.getLocLogger(DefaultJobInfoPREProcessor.class);

    /**
     * Builds a map component when the connection is not served by a component already loaded on
     * the server; it must be set, by constructor or setMapBuilder, before a map job reaches the
     * building path.
     */
    private MapBuilder mapBuilder;

    private RealspaceBuilder realspaceBuilder;

    /**
     * Called unconditionally at the end of process, so it must be non-null before process runs.
     */
    private TileStorePreProcessor tileStorePreProcessor;

    /**
     * Optional: when it is null, the map-state hash falls back to the default map parameter's own
     * hash code.
     */
    private MapStatusHashcodePreProcessor mapStatusHashcodePreProcessor;

    // 系统显示设置的默认OS DPI
    private static final int DEFAULT_DPI = 96;

    /**
     * Queried in process for the running server instance and dereferenced directly, so
     * setRestContext must be called before process.
     */
    private RestContext restContext;

    /**
     * 不带参数的构造函数
     */
    public DefaultJobInfoPREProcessor() {
    }

    /**
     * 构造函数 构造函数中需要依赖地图构建器（MapBuilder）。
     * 
     * @param mapBuilder mapBuilder
     * @param realspaceBuilder realspaceBuilder
     * @param tileStorePreProcessor tileStorePreProcessor
     * @param hashcodeProProcessor hashcodeProProcessor
     */
    public DefaultJobInfoPREProcessor(MapBuilder mapBuilder, RealspaceBuilder realspaceBuilder,
            TileStorePreProcessor tileStorePreProcessor, MapStatusHashcodePreProcessor hashcodeProProcessor) {
        // Each collaborator can be replaced later through its setter; the no-argument constructor
        // leaves all four null.
        this.mapBuilder = mapBuilder;
        this.realspaceBuilder = realspaceBuilder;
        this.tileStorePreProcessor = tileStorePreProcessor;
        this.mapStatusHashcodePreProcessor = hashcodeProProcessor;
    }

    @Override
    public void setRestContext(RestContext restContext) {
        this.restContext = restContext;
    }

    @Override
    public JobBuildConfig process(JobInfoPREProcessorParameter jobProcPara) {
        // Reads the request from the parameter object; a missing jobInfo is rejected before any
        // copying.
        JobInfo jobInfo = jobProcPara.jobInfo;
        if (jobInfo == null) {
            throw new IllegalArgumentException("jobInfo can't be null.");
        }
        JobBuildConfig cJobInfo = getCheckedJobInfo(jobInfo);
        // A fresh random id is drawn on every call, so processing the same JobInfo twice yields
        // two distinct job ids.
        cJobInfo.jobId = UUID.randomUUID().toString();
        // Connection info is parsed from the connection string together with the tile type; its
        // name is the key used to look up a running component.
        CompConnInfo connInfo = CompConnFactory.getCompConnInfoFromDataXML(jobInfo.dataConnectionString,
                jobInfo.tileType);
        // When a Server is registered under this key and already holds a component under the
        // connection's name, that component is reused and not disposed here; otherwise a temporary
        // component is built from the connection info.
        Object serverimpl = restContext.get("com.torrerio.server.serverimpl");
        Object map = null;
        // map is assigned inside the condition, so it stays null on the building path; the vector
        // layer-style step near the end therefore runs only for components taken from the server.
        if (serverimpl != null && serverimpl instanceof Server
                && (map = ((Server) serverimpl).getAllComponents().get(connInfo.name)) != null) {
            if (map instanceof Map) {
                // A map component found on the server assumes the connection info is a
                // MapCompConnInfo; the cast throws otherwise.
                processByMapComponent(jobInfo, cJobInfo, (Map) map, (MapCompConnInfo) connInfo);
            } else if (map instanceof Realspace) {
                processByRealspaceComponent(jobInfo, cJobInfo, (Realspace) map);
            }
        } else {
            processByCompConnInfo(jobInfo, cJobInfo, connInfo);
        }
        // Cloud jobs discard whatever origin was requested or derived from bounds: EPSG 4326 gets
        // the WGS84 origin and every other code gets the Mercator one. This runs after the
        // component step, which is what sets prjCoordSys.
        if (TaskAssignmentType.CLOUD.equals(cJobInfo.taskAssignmentType)) {
            if (4326 == cJobInfo.prjCoordSys.epsgCode) {
                cJobInfo.originalPoint = CloudTileTaskHelper.WGS84.getOrigin();
            } else {
                cJobInfo.originalPoint = CloudTileTaskHelper.Mercator.getOrigin();
            }
        }
        logger.debug("TileStorePreProcess before");
        // Runs last, on the fully populated config including origin, scales and projection.
        tileStorePreProcessor.process(cJobInfo);
        logger.debug("TileStorePreProcess end");
        if (TileType.Vector.equals(cJobInfo.tileType) && map instanceof Map) {
            VectorTileJobPreProcessor vectorTileJobPreProcessor = new VectorTileJobPreProcessor();
            vectorTileJobPreProcessor.processLayerStyle(cJobInfo, (Map) map);
        }
        return cJobInfo;
    }

    /**
     * Picks the path by the concrete connection type; anything that is not a realspace connection
     * is treated as a map connection.
     */
    private void processByCompConnInfo(JobInfo jobInfo, JobBuildConfig cJobInfo, CompConnInfo connInfo) {
        if (connInfo instanceof RealspaceCompConnInfo) {
            processByRealspaceComponent(jobInfo, cJobInfo, (RealspaceCompConnInfo) connInfo);
        } else {
            processByMapComponent(jobInfo, cJobInfo, (MapCompConnInfo) connInfo);
        }
    }

    /**
     * Builds a scene component for the job and disposes it in finally, even when processing
     * throws; only RealspaceImpl instances are disposed.
     */
    protected void processByRealspaceComponent(JobInfo toProcess, JobBuildConfig cJobInfo, RealspaceCompConnInfo connInfo) {
        if (toProcess.realspaceParameter == null) {
            throw new IllegalArgumentException("realspaceParameter cannot be null !");
        }
        if (connInfo == null) {
            throw new IllegalArgumentException("dataConnectionString (" + toProcess.dataConnectionString + ") is not valid ");
        }

        Realspace realspace = null;
        try {
            realspace = realspaceBuilder.build(connInfo);
            processByRealspaceComponent(toProcess, cJobInfo, realspace);
        } finally {
            if (realspace != null && realspace instanceof RealspaceImpl) {
                ((RealspaceImpl) realspace).dispose();
            }
        }
    }

    /**
     * Fills origin, cache bounds, projection and scale data from the named scene layer. Any
     * RealspaceException raised inside the try is rethrown as an IllegalArgumentException naming
     * the scene.
     */
    protected void processByRealspaceComponent(JobInfo toProcess, JobBuildConfig cJobInfo, Realspace realspace) {
        try {
            if (realspace == null) {
                throw new IllegalArgumentException("realspaceBuilder build dataConnectionString ("
                        + toProcess.dataConnectionString + ") failed ");
            }
            SceneInfo info = realspace.getSceneInfo(toProcess.realspaceParameter.sceneName);
            Layer3D layerInfo = null;
            // Takes the first layer whose name equals the requested layer name; null entries are
            // skipped, and StringUtils.equals treats two nulls as equal.
            for (Layer3D layer3D : info.layers) {
                if (layer3D != null && StringUtils.equals(layer3D.name, toProcess.realspaceParameter.layerName)) {
                    layerInfo = layer3D;
                    break;
                }
            }
            if (layerInfo == null) {
                throw new IllegalArgumentException("cannot find layer");
            }

            Rectangle2D bounds = layerInfo.bounds;
            // Requested values win; otherwise the origin defaults to the layer bounds' top-left
            // corner and the cache bounds to the full layer bounds.
            Point2D originPoint = cJobInfo.originalPoint != null ? cJobInfo.originalPoint : new Point2D(bounds.getLeft(), bounds.getTop());
            Rectangle2D cacheBounds = cJobInfo.cacheBounds != null ? cJobInfo.cacheBounds : new Rectangle2D(bounds);

            // 设置原点坐标和切图范围
            cJobInfo.originalPoint = originPoint;
            // The origin must be stored before setScaleBuildConfigAndJobState below, which
            // measures each scale's tile bounds from it.
            cJobInfo.cacheBounds = cacheBounds;

            cJobInfo.prjCoordSys = realspace.getLayerPrj(toProcess.realspaceParameter.sceneName,
                    toProcess.realspaceParameter.layerName);

            if (layerInfo instanceof TerrainLayer) {
                // Only terrain layers report whether their grid data is floating point; for other
                // layer types the flag is left as copied from the request.
                cJobInfo.realspaceParameter.isDataFloat = ((TerrainLayer) layerInfo).isDatasetGridFloat;
            }

            // The layer's coordinate unit drives both the tile bounds and the resolutions; it is
            // read by looking up the layer projection again with the scene and layer names stored
            // in the config.
            Unit unit = getLayerUnit(realspace, cJobInfo);

            // 设置比例尺配置以及经纬度信息
            setScaleBuildConfigAndJobState(realspace, cJobInfo, unit);
            // 设置比例尺分母和分辨率数组的值
            setScalesOrResolutions(cJobInfo, unit);
        } catch (RealspaceException e) {
            throw new IllegalArgumentException("Cannot find scene " + toProcess.realspaceParameter.sceneName, e);
        }
    }

    /**
     * 根据伪数据源中获取切图任务信息。
     * 
     * @param toProcess 接收到的切图任务JobInfo
     * @param cJobInfo cJobInfo
     * @param connInfo connInfo
     */
    protected void processByMapComponent(JobInfo toProcess, JobBuildConfig cJobInfo, MapCompConnInfo connInfo) {
        // Rejects a missing connection before anything is built; the built map is disposed in
        // finally, whether or not processing succeeds, when it is a MapImpl.
        if (connInfo == null) {
            throw new IllegalArgumentException("dataConnectionString (" + toProcess.dataConnectionString + ") is not valid ");
        }

        Map map = null;
        try {
            map = mapBuilder.build(connInfo);
            processByMapComponent(toProcess, cJobInfo, map, connInfo);
        } finally {
            if (map != null && map instanceof MapImpl) {
                ((MapImpl) map).dispose();
            }
        }
    }

    /**
     * Checks the map name, takes the map's default parameter for that name, and from it derives
     * origin, bounds, projection, scale configs, resolutions, EPSG code and a state hash.
     */
    protected void processByMapComponent(JobInfo toProcess, JobBuildConfig cJobInfo, Map map, MapCompConnInfo connInfo) {
        if (map == null) {
            throw new IllegalArgumentException("mapBuild build dataConnectionString (" + toProcess.dataConnectionString
                    + ") failed ");
        }

        // 如果任务指定了地图名称，则必须在用于创建地图的预处理器中存在
        String mapName = cJobInfo.mapName;
        // The requested map name must appear in the component's map list; an unknown name fails
        // before any other map call.
        if (map.getMapNames().indexOf(mapName) == -1) {
            throw new IllegalArgumentException("map " + cJobInfo.mapName + " is not exist.");
        }

        logger.debug("map component used by TileJob:{} initialized", toProcess.dataConnectionString);

        MapParameter defaultParam = getDefaultMapParameter(map, mapName);

        Rectangle2D bounds = defaultParam.bounds;

        // Same defaulting as the scene path: the map's default bounds supply the top-left origin
        // and the full cache extent when the request gave none.
        Point2D originPoint = cJobInfo.originalPoint != null ? cJobInfo.originalPoint : new Point2D(bounds.getLeft(), bounds.getTop());
        Rectangle2D cacheBounds = cJobInfo.cacheBounds != null ? cJobInfo.cacheBounds : new Rectangle2D(bounds);

        // 设置原点坐标和切图范围
        cJobInfo.originalPoint = originPoint;
        cJobInfo.cacheBounds = cacheBounds;
        cJobInfo.prjCoordSys = defaultParam.prjCoordSys;
        logger.debug("synchronize scales and resolutions");

        // 设置比例尺配置以及经纬度信息
        setScaleBuildConfigAndJobState(map, cJobInfo, defaultParam);
        // 设置比例尺分母和分辨率数组的值
        setScalesOrResolutions(cJobInfo, map, defaultParam);
        // The scale configs above were computed with the EPSG code copied from the request, and
        // only now is that code replaced by the map's own projection code. Swapping these steps
        // would change the projection the tile sizes are measured in. A null projection keeps the
        // requested code.
        if (defaultParam.prjCoordSys != null) {
            cJobInfo.epsgCode = defaultParam.prjCoordSys.epsgCode;
        }
        // A hash produced by the optional processor takes precedence; a blank or missing one is
        // replaced by the default parameter's own state hash.
        if (mapStatusHashcodePreProcessor != null) {
            mapStatusHashcodePreProcessor.process(cJobInfo, connInfo);
        }
        if (org.apache.commons.lang3.StringUtils.isBlank(cJobInfo.mapStatusHashcode)) {
            cJobInfo.mapStatusHashcode = String.valueOf(defaultParam.toMapStatusHashCode());
        }
        // Vector jobs get extra preprocessing from the default map parameter; layer styles are
        // handled separately at the end of process.
        if (TileType.Vector.equals(cJobInfo.tileType)) {
            VectorTileJobPreProcessor vectorTileJobPreProcessor = new VectorTileJobPreProcessor();
            vectorTileJobPreProcessor.process(cJobInfo, defaultParam);
        }
    }

    /**
     * Wraps the checked MapException so callers see only an IllegalArgumentException carrying the
     * map name.
     */
    private MapParameter getDefaultMapParameter(Map map, String mapName) {
        try {
            return map.getDefaultMapParameter(mapName);
        } catch (MapException e) {
            throw new IllegalArgumentException("get defaultMapParameter of map " + mapName + " failed", e);
        }
    }

    /**
     * 根据分辨率或者比例尺设置其中之一 如果设置了比例尺，就算出该比例尺下的分辨率，如果设置了分辨率，就算出该分辨率下最接近的比例尺
     * 
     * @param cJobInfo 需要设置分辨率或者比例尺的信息
     * @param map map
     * @param defaultParam defaultParam
     */
    protected void setScalesOrResolutions(JobBuildConfig cJobInfo, Map map, MapParameter defaultParam) {
        // Tile size in pixels, for example 256 for SIZE_256; both branches query the map with a
        // one-tile viewer of this size.
        int sizeOfTile = cJobInfo.tileSize.intValue();
        Rectangle2D boundsOfCompCache = defaultParam.bounds;

        // Computes only one direction: scales from resolutions when scales are missing, or
        // resolutions from scales when resolutions are missing; with both or neither present
        // nothing changes. As getCheckedJobInfo is written, scaleDenominators is never null, so
        // the process path can only reach the second branch.
        if ((cJobInfo.scaleDenominators == null) && (cJobInfo.resolutions != null)) {
            int length = cJobInfo.resolutions.length;
            // 根据分辨率计算最接近的比例尺
            cJobInfo.scaleDenominators = new double[length];

            for (int i = 0; i < length; i++) {
                MapParameter mapParameter = new MapParameter(defaultParam);
                // Ground length covered by one tile at this resolution. With resolution 10 and
                // 256-pixel tiles, l is 2560, so the view is a 2560-unit square anchored at the
                // map bounds' bottom-left corner, and the map reports the scale that fits it.
                double l = sizeOfTile * cJobInfo.resolutions[i];
                double lx = boundsOfCompCache.getLeft();
                double ly = boundsOfCompCache.getBottom();
                mapParameter.viewBounds = new Rectangle2D(lx, ly, lx + l, ly + l);
                mapParameter.viewer = new Rectangle(0, 0, sizeOfTile, sizeOfTile);
                mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;

                MapParameter mapState = getMapState(map, mapParameter);
                cJobInfo.scaleDenominators[i] = mapState.scale;
            }
        } else if ((cJobInfo.scaleDenominators != null) && (cJobInfo.resolutions == null)) {
            // 根据比例尺计算对应的分辨率
            int length = cJobInfo.scaleDenominators.length;
            cJobInfo.resolutions = new double[length];
            for (int i = 0; i < length; i++) {
                MapParameter mapParameter = new MapParameter(defaultParam);
                // The map parameter takes the scale as a fraction, so a denominator of 1000000
                // becomes 0.000001.
                double scale = 1D / cJobInfo.scaleDenominators[i];

                mapParameter.center = boundsOfCompCache.center();
                mapParameter.viewer = new Rectangle(0, 0, sizeOfTile, sizeOfTile);
                mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
                mapParameter.scale = scale;

                MapParameter mapState = getMapState(map, mapParameter);

                double width = mapState.viewBounds.width();

                // Resolution is map units per pixel: a returned view 2560 units wide over 256
                // pixels gives 10.
                cJobInfo.resolutions[i] = width / sizeOfTile;
            }
        }
    }

    /**
     * Scene version: converts only scales to resolutions, arithmetically through the layer unit,
     * and does nothing when resolutions were already given or scales are absent.
     */
    protected void setScalesOrResolutions(JobBuildConfig cJobInfo, Unit unit) {
        if ((cJobInfo.scaleDenominators != null) && (cJobInfo.resolutions == null)) {
            // 根据比例尺计算对应的分辨率
            int length = cJobInfo.scaleDenominators.length;
            cJobInfo.resolutions = new double[length];
            for (int i = 0; i < length; i++) {
                double scaleDenominator = cJobInfo.scaleDenominators[i];
                cJobInfo.resolutions[i] = scaleDenominatorToResolution(scaleDenominator, unit);
            }
        }
    }

    /**
     * Wraps RealspaceException with its own message, so the caller's RealspaceException catch does
     * not report this failure as a missing scene.
     */
    private Unit getLayerUnit(Realspace realspace, JobBuildConfig cJobInfo) {
        try {
            return realspace.getLayerPrj(cJobInfo.realspaceParameter.sceneName,
                    cJobInfo.realspaceParameter.layerName).coordUnit;
        } catch (RealspaceException e) {
            throw new IllegalArgumentException("cannot get getLayerPrj", e);
        }
    }

    /**
     * 计算出指定比例尺下切图地图范围（大小正好为瓦片大小的倍数）
     * 
     * @param scaleDenominator 比例尺分母
     * @param unit unit
     * @param originalPoint originalPoint
     * @param mapCompTileSize mapCompTileSize
     * @return 地图范围（大小正好为瓦片大小的倍数）
     */
    protected Rectangle2D calcuateTileBounds(double scaleDenominator, Unit unit, Point2D originalPoint,
            int mapCompTileSize) {
        // Converts the scale fraction to a resolution at the fixed 96 DPI, then takes the bounds
        // of tile column 0, row 0 measured from originalPoint, with mapCompTileSize pixels on each
        // side.
        double res = TileTool.scaleToResolution(1D / scaleDenominator, DEFAULT_DPI, unit);
        return TileTool.getBounds(0L, 0L, res, mapCompTileSize, mapCompTileSize, originalPoint);
    }

    /**
     * 从地图组件中根据地图名称，范围，比例尺获取 地图参数
     */
    protected MapParameter getMapState(Map map, MapParameter tempParam) {
        // Only the resulting map state is needed, so image output and caching are turned off.
        // These flags are set on the parameter passed in, which every caller here constructs fresh
        // from the default parameter.
        tempParam.returnImage = false;
        tempParam.cacheEnabled = false;
        ImageOutputOption imageOutputOption = new ImageOutputOption();
        MapImage mapImage = null;
        try {
            mapImage = map.getMapImage(tempParam, imageOutputOption);
        } catch (MapException e) {
            throw new IllegalArgumentException("failed to get mapState of " + tempParam.name, e);
        }
        // The returned parameter holds the scale or view bounds the map settled on, which is what
        // callers read.
        return mapImage.mapParam;
    }

    /**
     * 根据调用者的输入检测其参数
     * 
     * @param jobInfo jobInfo
     * @return 经过检测和初始化的参数，实际传递给构造器
     */
    protected JobBuildConfig getCheckedJobInfo(JobInfo jobInfo) {
        // Builds the config that process later fills with derived values; the caller's JobInfo is
        // only read here.
        JobBuildConfig cJobInfo = new JobBuildConfig();

        // 复制 JobInfo 中的字段
        if (jobInfo.cacheBounds != null) {
            cJobInfo.cacheBounds = new Rectangle2D(jobInfo.cacheBounds);
        }
        cJobInfo.epsgCode = jobInfo.epsgCode;
        cJobInfo.mapName = jobInfo.mapName;
        if (jobInfo.originalPoint != null) {
            cJobInfo.originalPoint = new Point2D(jobInfo.originalPoint);
        }

        // 拷贝缩放系数到 JobBuildConfig 对象内
        if (jobInfo.scaleDenominators == null) {
            // Scales are mandatory. The array is cloned so later writes to
            // cJobInfo.scaleDenominators cannot reach the caller's array.
            throw new IllegalArgumentException("scaleDenominators can't be null.");
        }
        cJobInfo.scaleDenominators = jobInfo.scaleDenominators.clone();
        if (jobInfo.tileSize == null) {
            // Defaults when the request leaves these null: 256-pixel tiles, PNG output and image
            // tiles.
            cJobInfo.tileSize = TileSize.SIZE_256;
        } else {
            cJobInfo.tileSize = jobInfo.tileSize;
        }

        if (jobInfo.format == null) {
            cJobInfo.format = OutputFormat.PNG;
        } else {
            cJobInfo.format = jobInfo.format;
        }
        cJobInfo.transparent = jobInfo.transparent;

        if (jobInfo.storeConfig != null) {
            cJobInfo.storeConfig = jobInfo.storeConfig.copy();
        }

        // 设置切图类型
        cJobInfo.tileType = jobInfo.tileType;
        if (cJobInfo.tileType == null){
            cJobInfo.tileType = TileType.Image;
        }
        if (jobInfo.utfGridParameter != null) {
            cJobInfo.utfGridParameter = new UTFGridJobParameter(jobInfo.utfGridParameter);
        }
        if (jobInfo.vectorParameter != null) {
            cJobInfo.vectorParameter = new VectorJobParameter(jobInfo.vectorParameter);
        }

        if (jobInfo.realspaceParameter != null) {
            cJobInfo.realspaceParameter = new RealspaceJobParameter(jobInfo.realspaceParameter);
        }
        if (jobInfo.cacheRegions != null) {
            cJobInfo.cacheRegions = jobInfo.cacheRegions.copy();
        }
        // The remaining fields are assigned directly, so any reference-typed ones among them stay
        // shared with jobInfo.
        cJobInfo.dataConnectionString = jobInfo.dataConnectionString;
        cJobInfo.createNewTileVersion = jobInfo.createNewTileVersion;
        cJobInfo.tileVersionDescription = jobInfo.tileVersionDescription;
        cJobInfo.parentTileVersion = jobInfo.parentTileVersion;
        cJobInfo.actualTileVersion = jobInfo.actualTileVersion;
        cJobInfo.refMapRestAdress = jobInfo.refMapRestAdress;
        cJobInfo.taskAssignmentType = jobInfo.taskAssignmentType;
        cJobInfo.cacheVersion = jobInfo.cacheVersion;
        cJobInfo.vectorBounds = jobInfo.vectorBounds;
        cJobInfo.storageType = jobInfo.storageType;
        cJobInfo.createStandardMBTiles = jobInfo.createStandardMBTiles;
        cJobInfo.dataPreProcessInfo = jobInfo.dataPreProcessInfo;
        cJobInfo.convertToPng8 = jobInfo.convertToPng8;
        cJobInfo.fileVerificationMode = jobInfo.fileVerificationMode;
        cJobInfo.autoAvoidEffectEnabled = jobInfo.autoAvoidEffectEnabled;
        cJobInfo.useLocal = jobInfo.useLocal;
        cJobInfo.compressionQuality = jobInfo.compressionQuality;
        return cJobInfo;
    }

    /**
     * 从经过预处理的信息中获取每一层的切图时所需要的缩放级别信息，包括缩放比例尺系数、分辨率、地图范围等
     */
    protected void setScaleBuildConfigAndJobState(Map map, JobBuildConfig jobBuildConfig, MapParameter defaultParam) {
        // One scale info per scale denominator, in the same order, so scaleConfigs[i] matches
        // scaleDenominators[i]; no scales yields an empty array.
        List<TileJobScaleInfo> infos = new ArrayList<TileJobScaleInfo>();
        if (jobBuildConfig.scaleDenominators != null) {
            for (int i = 0; i < jobBuildConfig.scaleDenominators.length; i++) {
                infos.add(getTileJobScaleInfo(map, jobBuildConfig.scaleDenominators[i], jobBuildConfig.epsgCode,
                        jobBuildConfig.tileSize.intValue(), defaultParam));
            }
        }
        List<ScaleBuildConfig> scaleBuildConfigs = toScaleBuildConfigs(infos);
        jobBuildConfig.scaleConfigs = scaleBuildConfigs.toArray(new ScaleBuildConfig[scaleBuildConfigs.size()]);
    }

    /**
     * Same as the map version, except that tile bounds come from arithmetic on unit and origin
     * instead of map queries, and each entry also carries its resolution.
     */
    protected void setScaleBuildConfigAndJobState(Realspace realspace, JobBuildConfig jobBuildConfig, Unit unit) {
        List<TileJobScaleInfo> infos = new ArrayList<TileJobScaleInfo>();
        if (jobBuildConfig.scaleDenominators != null) {
            for (int i = 0; i < jobBuildConfig.scaleDenominators.length; i++) {
                infos.add(getTileJobScaleInfo(unit, jobBuildConfig.scaleDenominators[i], jobBuildConfig
                        .originalPoint, jobBuildConfig.tileSize.intValue()));
            }
        }
        List<ScaleBuildConfig> scaleBuildConfigs = toScaleBuildConfigs(infos);
        jobBuildConfig.scaleConfigs = scaleBuildConfigs.toArray(new ScaleBuildConfig[scaleBuildConfigs.size()]);
    }

    /**
     * 按指定比例尺从地图获取瓦片范围，封装成比例尺信息
     */
    protected TileJobScaleInfo getTileJobScaleInfo(Map map, double scaleDenominator, int epsgCode,
                                                   int tileSize, MapParameter defaultParam) {
        // With a positive EPSG code the map is reprojected on the fly into that system, so tile
        // sizes are measured in the requested projection; zero or a negative code keeps the map's
        // own projection.
        MapParameter mapParameter = new MapParameter(defaultParam);

        if (epsgCode > 0) {
            mapParameter.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
            mapParameter.dynamicProjection = true;
        }

        mapParameter.scale = 1D / scaleDenominator;
        mapParameter.viewer = new Rectangle(0, 0, tileSize, tileSize);
        // Centered as in the default parameter, at the requested scale, with a one-tile viewer, so
        // the returned view bounds give one tile's ground size.
        mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;

        MapParameter mapState = getMapState(map, mapParameter);

        TileJobScaleInfo info = new TileJobScaleInfo();
        // resolution keeps its default 0 on this path; per-level resolutions are filled separately
        // by setScalesOrResolutions.
        info.scaleDenominator = scaleDenominator;

        info.tileBoundsWidth = mapState.viewBounds.width();
        info.tileBoundsHeight = mapState.viewBounds.height();
        return info;
    }

    protected TileJobScaleInfo getTileJobScaleInfo(Unit unit, double scaleDenominator, Point2D originPoint,
                                                   int tileSize) {
        Rectangle2D tileBounds = calcuateTileBounds(scaleDenominator, unit, originPoint, tileSize);
        TileJobScaleInfo info = new TileJobScaleInfo();
        info.scaleDenominator = scaleDenominator;
        info.resolution = scaleDenominatorToResolution(info.scaleDenominator, unit);
        info.tileBoundsWidth = tileBounds.width();
        info.tileBoundsHeight = tileBounds.height();
        return info;
    }

    /**
     * Counts the tiles of length tileLength needed to cover beginLocation to endLocation along one
     * axis, measured from originLocation. For x with origin 0, tile 10, begin 0 and end 25, the
     * aligned-start branch turns 2.5 into 3 tiles.
     */
    protected static long getCount(double originLocation, double tileLength, double beginLocation, double endLocation,
            boolean isXCount) {
        long tileCount = 0;
        if (!isXCount) {
            if (originLocation < beginLocation) {
                // Moves a y origin that lies below the start up past it in whole tiles: origin 0,
                // begin 25, tile 10 gives round(2.5) = 3, plus 1, so the origin becomes 40.
                originLocation += (Math.round((beginLocation - originLocation) / tileLength) + 1) * tileLength;
            }
            // 当地理坐标中原点为左上角坐标时，就把方向调反来处理
            beginLocation = -1 * (beginLocation - originLocation);
            endLocation = -1 * (endLocation - originLocation);
            originLocation = 0;
        }
        // A fraction above 1e-8 counts as a partial tile and rounds up, while smaller ones are
        // treated as floating-point noise. The start counts as aligned with the origin when they
        // differ by less than 1e-16.
        double difference = 10E-9;
        if (Math.abs(beginLocation - originLocation) < 10E-17) {
            double tempTileCount = (endLocation - beginLocation) / tileLength;
            tileCount = (long) Math.floor(tempTileCount);
            if (tempTileCount - tileCount > difference) {
                tileCount = tileCount + 1;
            }
            return tileCount;
        }
        // General case for x: origin 0, tile 10, begin 15 and end 35 give a start of 1.5, raised
        // to 2, and an end of 3.5, raised to 4, so the count is 4 - 2 + 1 = 3.
        double tempStartCol = (beginLocation - originLocation) / tileLength;
        long startCol = (long) Math.floor(tempStartCol);
        if (Math.abs(tempStartCol - startCol) > difference) {
            startCol = startCol + 1;// 首先计算coloffset
        }
        double tempEndCol = (endLocation - originLocation) / tileLength;
        long endCol = (long) Math.floor(tempEndCol);
        if (Math.abs(tempEndCol - endCol) > difference) {
            endCol = endCol + 1;
        }
        tileCount = endCol - startCol + 1;
        return tileCount;
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal string, so a width of 2560.0
     * is kept as 2560.0 rather than its full binary expansion.
     */
    private List<ScaleBuildConfig> toScaleBuildConfigs(List<TileJobScaleInfo> scaleInfoList) {
        List<ScaleBuildConfig> configs = new ArrayList<ScaleBuildConfig>();
        for (TileJobScaleInfo scaleInfo : scaleInfoList) {
            ScaleBuildConfig config = new ScaleBuildConfig();
            config.scaleDenominator = scaleInfo.scaleDenominator;
            config.resolution = scaleInfo.resolution;
            config.tileBoundsHeight = BigDecimal.valueOf(scaleInfo.tileBoundsHeight);
            config.tileBoundsWidth = BigDecimal.valueOf(scaleInfo.tileBoundsWidth);
            configs.add(config);
        }
        return configs;
    }

    /**
     * Example: a denominator of 1000000 becomes scale 0.000001, which is converted at 96 DPI in
     * the given unit.
     */
    private double scaleDenominatorToResolution(double scaleDenominator, Unit unit) {
        double scale = 1D / scaleDenominator;
        return TileTool.scaleToResolution(scale, DEFAULT_DPI, unit);
    }

    /**
     * 用于暂存比例尺构建信息。
     */
    private static class TileJobScaleInfo {
        /**
         * Filled per scale by getTileJobScaleInfo and read only by toScaleBuildConfigs; resolution
         * stays 0 on the map path.
         */
        double scaleDenominator;
        double resolution;
        double tileBoundsWidth;
        double tileBoundsHeight;
    }

    /**
     * 设置 mapBuilder 的值。
     * 
     * @param mapBuilder The mapBuilder to set.
     */
    @Override
    public void setMapBuilder(MapBuilder mapBuilder) {
        // These setters replace the collaborators given to the constructor; they must be called
        // before process when the no-argument constructor was used.
        this.mapBuilder = mapBuilder;
    }

    /**
     * 设置 realspaceBuilder 的值。
     * 
     * @param realspaceBuilder The realspaceBuilder to set.
     */
    @Override
    public void setRealspaceBuilder(RealspaceBuilder realspaceBuilder) {
        this.realspaceBuilder = realspaceBuilder;
    }

    /**
     * 设置tileStorePreProcessor
     * 
     * @param tileStorePreProcessor The tileStorePreProcessor to set.
     */
    @Override
    public void setTileStorePreProcessor(TileStorePreProcessor tileStorePreProcessor) {
        this.tileStorePreProcessor = tileStorePreProcessor;
    }

    /**
     * 设置hashcodePreProcessor
     * 
     * @param mapStatusHashcodePreProcessor mapStatusHashcodePreProcessor
     */
    @Override
    public void setMapStatusHashcodePreProcessor(MapStatusHashcodePreProcessor mapStatusHashcodePreProcessor) {
        this.mapStatusHashcodePreProcessor = mapStatusHashcodePreProcessor;
    }

}
