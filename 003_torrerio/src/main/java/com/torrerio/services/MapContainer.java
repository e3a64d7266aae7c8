package com.torrerio.services;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.TrackingLayer;
import com.torrerio.services.commontypes.Color;
import com.torrerio.services.commontypes.ImageFormat;
import com.torrerio.services.commontypes.Layer;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.LayerSetting;
import com.torrerio.services.commontypes.LayerSettingType;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.commontypes.SuperMapLayerSetting;
import com.torrerio.services.commontypes.SuperMapLayerType;
import com.torrerio.services.utility.CacheManager;
import com.torrerio.services.utility.CacheStrategy;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.ui.SuperLegend;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;
import com.torrerio.data.ColorGradientType;
import com.torrerio.data.Colors;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.FillGradientMode;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometrist;
import com.torrerio.data.GeometryType;
import com.torrerio.data.JoinItems;
import com.torrerio.data.JoinType;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PointM;
import com.torrerio.data.PointMs;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.PrjParameter;
import com.torrerio.data.Projection;
import com.torrerio.data.ProjectionType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.TextPart;
import com.torrerio.data.TextStyle;
import com.torrerio.data.Unit;
import com.torrerio.mapping.GraduatedMode;
import com.torrerio.mapping.LabelBackShape;
import com.torrerio.mapping.LayerSettingGrid;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.LayerSettingVector;
import com.torrerio.mapping.OverLengthLabelMode;
import com.torrerio.mapping.RangeMode;
import com.torrerio.mapping.Theme;
import com.torrerio.mapping.ThemeCustom;
import com.torrerio.mapping.ThemeDotDensity;
import com.torrerio.mapping.ThemeGraduatedSymbol;
import com.torrerio.mapping.ThemeGraph;
import com.torrerio.mapping.ThemeGraphTextFormat;
import com.torrerio.mapping.ThemeGraphType;
import com.torrerio.mapping.ThemeGridRange;
import com.torrerio.mapping.ThemeLabel;
import com.torrerio.mapping.ThemeRange;
import com.torrerio.mapping.ThemeRangeItem;
import com.torrerio.mapping.ThemeType;
import com.torrerio.mapping.ThemeUnique;
import com.torrerio.services.commontypes.ClearCacheParam;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.Entity;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.GraphTextFormat;
import com.torrerio.services.commontypes.GraphType;
import com.torrerio.services.commontypes.JoinItem;
import com.torrerio.services.commontypes.MapCoordsSys;
import com.torrerio.services.commontypes.MeasureParam;
import com.torrerio.services.commontypes.MeasureResult;
import com.torrerio.services.commontypes.Overview;
import com.torrerio.services.commontypes.PJCoordSysType;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Point;
import com.torrerio.services.commontypes.QueryLayerParam;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.Record;
import com.torrerio.services.commontypes.RecordSet;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.ReturnResultSetInfo;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.commontypes.Style;
import com.torrerio.services.commontypes.SuperMapCollectionLayerSetting;
import com.torrerio.services.commontypes.TextAlignment;
import com.torrerio.services.commontypes.ThemeGraphItem;
import com.torrerio.services.commontypes.ThemeGridRangeItem;
import com.torrerio.services.commontypes.ThemeLabelItem;
import com.torrerio.services.commontypes.ThemeUniqueItem;
import com.torrerio.services.commontypes.Units;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import javax.imageio.ImageIO;


public class MapContainer {

    ServerConfigInfo.ServerInfo serverInfo;

    ServerConfigInfo.OutputSetting outputSetting;

    static int visibleVertexLimitation = 500000000;

    protected Workspace superWorkspace;

    protected Map superMap;

    protected SuperLegend superLegend;

    protected MapParam defaultMapParam, originalDefaultMapParam;

    private String mapNameHashCode;

    protected MapParam lastMapParam;

    private GeoStyle defaultPointGeoStyle;

    private GeoStyle defaultLineGeoStyle;

    private GeoStyle defaultRegionGeoStyle;

    private Color defaultTextColor;

    private GeoStyle defaultGeoStyle;

    private HashMap cachedOverviews;

    private boolean loopLayers = false; // 判断一个地图是否含有栅格数据集

    private Object lockTarget;

    protected final ReentrantLock imgLock = new ReentrantLock();

    private Date startTime;

    private final String cachePath = "cache";

    private final boolean debugTime = true;

    protected int selectionTolerance = 5;

    private String spliter = "___";

    private String datePattern = "yyyy-MM-dd";

    private double smallNum = Math.pow(10, -10.0);

    protected String logName;

    protected CacheManager cacheManager;

    private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

    protected boolean initialize(Workspace workspace,
            ServerConfigInfo.ServerInfo serverInfo,
            ServerConfigInfo.MapSettingInfo mapSetting,
            ServerConfigInfo.OutputSetting outputSetting,
            String mapName) {
        this.serverInfo = serverInfo;
        this.outputSetting = outputSetting;

        cachedOverviews = new HashMap();

        superWorkspace = workspace;

        superMap = new Map(workspace);
        superLegend = new SuperLegend();
        superLegend.connect(superMap);

        boolean isOpen = true;
        try {
            // A null or empty mapName would later throw at mapName.hashCode() only after a
            // successful open. An open failure, whether an exception or false, returns early
            // before any output or cache setup.
            isOpen = superMap.open(mapName);
        } catch (Exception e) {
            Logger.warning(
                    Tool.getExceptionMsg(resource.getMessage(
                            "MapContainer.openMap.fail", mapName), e),
                    LogType.FILE, logName);
            return false;
        }

        if (!isOpen) {
            Logger.warning(resource.getMessage("MapContainer.openMap.fail",
                    mapName), LogType.FILE, logName);
            return isOpen;
        }

        // The vertex cap is applied once per opened map, and every later render of this map uses
        // it.
        superMap.setMaxVisibleVertex(this.visibleVertexLimitation);

        Layers layers = superMap.getLayers();
        int layerCount = layers.getCount();
        Dataset dataset;
        for (int i = 0; i < layerCount; i++) {
            dataset = layers.get(i).getDataset();
            if (dataset != null) {
                // dataset 可能为 null，加个判断。
                if (isImage(dataset.getType())) {
                    loopLayers = true;
                    break;
                }
            }
        }

        if (mapSetting != null && mapSetting.highlightStyleInfo != null) {
            defaultPointGeoStyle = getGeoStyle(mapSetting.highlightStyleInfo.pointStyleInfo);
            defaultLineGeoStyle = getGeoStyle(mapSetting.highlightStyleInfo.lineStyleInfo);
            defaultRegionGeoStyle = getGeoStyle(mapSetting.highlightStyleInfo.regionStyleInfo);
        }
        defaultTextColor = new Color(0, 0, 255);
        defaultGeoStyle = new GeoStyle();

        // The initial image size is fixed at 580 by 400 before the default map status is captured,
        // so defaultMapParam reflects this size.
        superMap.setImageSize(new Dimension(580, 400));

        // defaultMapParam records the map's initial state. originalDefaultMapParam and
        // lastMapParam are independent copies of it, so later changes to one do not alter the
        // others.
        defaultMapParam = getMapStatus(null);
        originalDefaultMapParam = new MapParam(defaultMapParam);

        // copy mapparam
        lastMapParam = new MapParam(defaultMapParam);

        mapNameHashCode = mapName.hashCode() + "";
        Logger.debug(resource.getMessage("MapContainer.mapName.hashcode",
                new String[] {
            mapName, mapNameHashCode.toString() }), LogType.FILE, logName);

        // 对win32，unix平台切换，配置文件中写为\\，程序里面要根据不同的操作系统变换格式
        String os = System.getProperty("os.name");
        // os.name is compared in lower case, so values such as "Windows 10" do not contain
        // "windows" or "nt" and still fall into the conversion. Converting "\\" to "/" there
        // leaves Windows paths usable.
        if (os.indexOf("nt") == -1 && os.indexOf("windows") == -1) {
            this.outputSetting.outputDir = this.outputSetting.outputDir.replaceAll(
                    "\\\\", "/");
        }

        this.cacheManager = CacheManager.getInstance();

        // When caching is off, images go straight into outputDir. When it is on, they go into
        // outputDir/cache, and the site URL gets "/cache" with exactly one slash. If getInstance
        // returned null, the first branch would throw when it dereferences cacheManager.
        if (cacheManager == null || cacheManager.cacheSetting == null) {
            defaultMapParam.isCacheEnabled = false;
            this.cacheManager.output = this.outputSetting.outputDir + File.separator;
            if (this.outputSetting.url.charAt(this.outputSetting.url.length() - 1) == '/')
                this.cacheManager.webSite = this.outputSetting.url;
            else
                this.cacheManager.webSite = this.outputSetting.url + "/";
        } else {
            defaultMapParam.isCacheEnabled = true;
            this.cacheManager.output = this.outputSetting.outputDir + File.separator +
                    cachePath;
            if (this.outputSetting.url.charAt(this.outputSetting.url.length() - 1) == '/')
                this.cacheManager.webSite = this.outputSetting.url + cachePath;
            else
                this.cacheManager.webSite = this.outputSetting.url + "/" + cachePath;
        }

        // Creates outputDir and then outputDir/cache with mkdir, which is not recursive, so the
        // parent of outputDir must already exist. The return value reflects the last mkdir
        // attempted, or true when both directories exist.
        String path = this.outputSetting.outputDir;
        File tempFile = new File(path);
        if (!tempFile.exists())
            isOpen = tempFile.mkdir();

        path = this.outputSetting.outputDir + File.separator + cachePath;
        tempFile = new File(path);
        if (!tempFile.exists())
            isOpen = tempFile.mkdir();

        return isOpen;
    }

    private MapParam getDefaultLastMapParam() {
        return new MapParam(defaultMapParam);
    }

    /**
     * Returns true when target is base itself or lies beneath it, after resolving "..", "." and
     * links through getCanonicalPath. The separator is appended before startsWith so that "/out2"
     * is not taken as inside "/out".
     */
    private boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Only DatasetType.IMAGE counts as an image. GRID datasets do not set loopLayers, although
     * GRID layers are still treated as raster during the JPG check.
     */
    protected boolean isImage(DatasetType type) {
        if (!type.equals(DatasetType.IMAGE))
            return false;
        return true;
    }

    /**
     * close map
     */
    public boolean closeMap() {
        boolean result = false;
        String mapName = "";
        try {
            if (superMap != null) {
                mapName = superMap.getName();
                com.torrerio.services.utility.logging.Logger.debug(
                        resource.getMessage("MapContainer.closeMap", mapName),
                        com.torrerio.services.utility.logging.LogType.FILE,
                        logName);
                superMap.dispose();
                com.torrerio.services.utility.logging.Logger.debug(resource.getMessage(
                        "MapContainer.map.closed", mapName),
                        com.torrerio.services.utility.logging.LogType.FILE,
                        logName);
            }
            result = true;
        } catch (Exception ex) {
            Logger.warning(
                    Tool.getExceptionMsg(resource.getMessage(
                            "MapContainer.closeMap.fail", mapName), ex),
                    LogType.FILE, logName);
        }
        return result;
    }

    /**
     * 重新连接工作空间中的数据源；任一数据源连接失败时 "cancel" 为 true。
     */
    protected HashMap handleBeforeCommand(MapParam mapParam) {
        HashMap returnConditionList = new HashMap();
        boolean cancel = false;

        if (superWorkspace != null) {
            Datasources datasources = superWorkspace.getDatasources();
            if (datasources != null) {
                int count = datasources.getCount();
                for (int i = 0; i < count; i++) {
                    Datasource dsource = datasources.get(i);
                    if (!dsource.connect()) {
                        cancel = true;
                        com.torrerio.services.utility.logging.Logger.debug(
                                resource.getMessage(
                                        "MapContainer.connect.datasource.fail",
                                        dsource.getAlias()),
                                com.torrerio.services.utility.logging.LogType.FILE,
                                logName);
                    }
                }
            }
        }

        returnConditionList.put("mapImage", null);
        returnConditionList.put("cancel", new Boolean(cancel));
        return returnConditionList;
    }

    protected void handleBeforeOutputImage(MapParam mapParam) {
    }

    /**
     * Remembers the returned parameters of each successful command as lastMapParam. A null image
     * leaves the previous value unchanged.
     */
    protected MapImage handleAfterCommand(MapImage mapImage) {
        if (mapImage != null) {
            this.lastMapParam = new MapParam(mapImage.returnMapParam);
        }

        return mapImage;
    }

    private MapImage outputImage(MapParam mapParam) {
        MapImage mapImage = new MapImage();
        mapImage.returnMapParam = mapParam;

        if (mapParam.returnImage) {
            MapImage existMapImage = null;

            // A cache lookup happens only when the request uses the cache. A hit returns the
            // existing URL without rendering, so the format, background and file steps below are
            // skipped.
            boolean hasCached = mapParam.isUsingCache();
            if (hasCached) {
                existMapImage = cacheManager.mapExisted(mapParam, defaultMapParam);
            }

            if (existMapImage != null) {
                mapImage.mapUrl = existMapImage.mapUrl;
                mapImage.returnMapParam = mapParam;
            } else {
                startTime = new Date();
                try {

                    // Without options no format or compression is known. Throwing here lands in
                    // the catch below, which logs the failure and returns mapImage with no mapUrl.
                    if (mapParam.option == null) {
                        throw new Exception("mapParam.option is null");
                    }

                    ImageFormat formatType;

                    if (mapParam.option.format != null) {
                        if (mapParam.option.format.equals(ImageFormat.DEFAULT)) {
                            formatType = ImageFormat.PNG;
                            // loopLayers is set once in initialize when any map layer's dataset is
                            // IMAGE. When it is false, the per-request layer scan is skipped and
                            // DEFAULT always becomes PNG.
                            if (loopLayers) {
                                // 有可见且在比例尺范围内的栅格图层时输出 JPG
                                Layer layerCollection = mapParam.layerCollection
                                        .get("SuperMapLayers");
                                if (layerCollection != null && layerCollection instanceof LayerCollection) {
                                    LayerSetting tempSetting;
                                    Layer tempLayer;
                                    for (int i = 0,
                                            layerCol = ((LayerCollection) layerCollection)
                                                    .getCount(); i < layerCol; i++) {

                                        tempLayer = ((LayerCollection) layerCollection).get(i);
                                        if (tempLayer != null
                                                && (tempSetting = tempLayer.getLayerSetting()) != null
                                                && tempLayer.visible
                                                && tempSetting.layerSettingType
                                                        .equals(LayerSettingType.SUPERMAP)
                                                && tempSetting instanceof SuperMapLayerSetting) {

                                            if (!(((SuperMapLayerSetting) tempSetting).layerSettingType
                                                    .equals(SuperMapLayerType.IMAGE)
                                                    || ((SuperMapLayerSetting) tempSetting).layerSettingType
                                                            .equals(SuperMapLayerType.GRID))) {
                                                continue;
                                            }

                                            // check if the layer is in range of mapScale
                                            double currentScale = mapParam.mapScale;
                                            double layerMaxScale = tempLayer.maxScale;
                                            double layerMinScale = tempLayer.minScale;

                                            // Scale-range check for a visible IMAGE or GRID layer.
                                            // A 0 bound means that side has no limit, so four
                                            // cases pass: both bounds 0; max 0 and scale above
                                            // min; min 0 and scale below max; or scale strictly
                                            // between min and max. Any other layer is skipped. The
                                            // bounds are exclusive, so a scale equal to a non-zero
                                            // bound skips the layer.
                                            if (!(layerMaxScale == 0 && layerMinScale == 0)) {
                                                if (!(layerMaxScale == 0 && currentScale > layerMinScale)) {
                                                    if (!(currentScale < layerMaxScale && layerMinScale == 0)) {
                                                        if (!(currentScale < layerMaxScale && currentScale > layerMinScale)) {
                                                            continue;
                                                        }
                                                    }
                                                }
                                            }
                                            // The first raster layer that is visible and in range
                                            // switches the DEFAULT format from PNG to JPG. The
                                            // break means later layers are not examined.
                                            formatType = ImageFormat.JPG;

                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            formatType = mapParam.option.format;
                        }
                    } else {
                        Logger.warning(
                                resource.getMessage("MapContainer.mapParam.option.format"),
                                LogType.FILE, logName);
                        formatType = ImageFormat.PNG;
                    }
                    Logger.debug(resource.getMessage("MapContainer.ouput.PNG"),
                            LogType.FILE, logName);

                    String mapName = mapParam.mapName;
                    // The image path and URL are both built from mapName.hashCode() and
                    // mapParam.hashCode(). Requests with equal parameters map to the same file and
                    // overwrite it, and different parameters that share a hash also collide.
                    int mapNameCrc = mapName.hashCode();
                    int mapParamCrc = mapParam.hashCode();

                    String localExt = Tool.getImageFilePostfix(formatType);
                    // address of the image with its path
                    String imagePathName;
                    File tempFile;

                    // With caching on, the directory and file name come from the cache strategy
                    // under cacheManager.output. Without caching, the layout is
                    // outputDir/<mapNameCrc>/<mapParamCrc>.<ext>, and the URL at the end of the
                    // method follows the same layout.
                    if (hasCached) {
                        String tpath = cacheManager.cacheStrategy.generateImageRelativePath(
                                mapParam, defaultMapParam);
                        imagePathName = cacheManager.output + File.separator + tpath +
                                cacheManager.cacheStrategy.generateImageFileName(
                                        mapParam, defaultMapParam, localExt);
                        tempFile = new File(cacheManager.output +
                                File.separator + tpath);
                    } else {
                        imagePathName = outputSetting.outputDir + File.separator +
                                mapNameCrc + File.separator + mapParamCrc + "." + localExt;

                        tempFile = new File(outputSetting.outputDir +
                                File.separator + mapNameCrc + File.separator);
                    }
                    Logger.debug(resource.getMessage("MapContainer.beginoutput"),
                            LogType.FILE, logName);

                    boolean testMkdir = true;
                    try {
                        if (!tempFile.exists()) {
                            Logger.debug(resource.getMessage("MapContainer.output.path.null"),
                                    LogType.FILE, logName);
                            // Directory creation failure is only logged, not fatal. The output
                            // attempt that follows then reports the failure.
                            testMkdir = tempFile.mkdirs();
                            if (testMkdir)
                                Logger.debug(
                                        resource.getMessage("MapContainer.output.path.create.sucess"),
                                        LogType.FILE, logName);
                            else
                                Logger.debug(
                                        resource.getMessage("MapContainer.output.path.create.fail"),
                                        LogType.FILE, logName);
                        }
                    } catch (Exception ex) {
                        Logger.debug(
                                resource.getMessage(
                                        "MapContainer.outputImage.tempFile.getAbsolutePath.ExceptionMsg",
                                        new String[] {
                                                tempFile.getAbsolutePath(),
                                                ex.getMessage() }),
                                LogType.FILE, logName);
                    }

                    // set transparent
                    boolean transparent = false;
                    if (mapParam.option != null) {
                        transparent = mapParam.option.transparent;

                        // Colours are written into the map's own background style, so they persist
                        // across later requests that do not set them.
                        GeoStyle geoStyle = superMap.getBackgroundStyle();
                        if (geoStyle != null) {
                            if (mapParam.option.bgColor != null) {
                                geoStyle.setFillBackColor(Color.servicesColorToSysColor(mapParam.option.bgColor));

                            }

                            if (mapParam.option.fgColor != null) {
                                geoStyle.setFillForeColor(Color.servicesColorToSysColor(mapParam.option.fgColor));
                            }
                        }
                    }

                    // 压缩率在 (0, 100) 之间时按压缩率输出图片
                    boolean success = false;

                    // A compression strictly between 0 and 100 selects the compressed writer.
                    // Values of 0, 100 or outside that range use the plain writer. mapParam.option
                    // is non-null here because the null case threw earlier.
                    int compression = mapParam.option.compression;
                    if (compression > 0 && compression < 100)
                        success = this.outputCompressionMap(imagePathName,
                                formatType, transparent, compression);
                    else
                        success = this.outputMap(imagePathName, formatType,
                                transparent);

                    // If the first attempt fails, plain outputMap is tried up to two more times. A
                    // failure on the compressed path therefore falls back to uncompressed output.
                    // After three failures only a warning is logged, and mapUrl is still set to
                    // the path that was not written.
                    if (!success) {
                        Logger.warning(
                                resource.getMessage("MapContainer.outputImage.firstTime.fail"),
                                LogType.FILE, logName);

                        success = this.outputMap(imagePathName, formatType,
                                transparent);
                    }

                    if (!success) {
                        Logger.warning(
                                resource.getMessage("MapContainer.outputImage.secondTime.fail"),
                                LogType.FILE, logName);

                        success = this.outputMap(imagePathName, formatType,
                                transparent);
                    }

                    if (!success) {
                        Logger.warning(
                                resource.getMessage("MapContainer.outputImage.return.false"),
                                LogType.FILE, logName);
                    }

                    // angle is the start time in milliseconds. The logged value is the elapsed
                    // render time.
                    long angle = startTime.getTime();
                    startTime = new Date();
                    if (debugTime)
                        Logger.debug(resource.getMessage(
                                "MapContainer.outputImage.timeOfOutputMap",
                                (startTime.getTime() - angle) + ""),
                                LogType.FILE, logName);

                    if (hasCached)
                        mapImage.mapUrl = cacheManager.cacheStrategy.generateImageFullURL(
                                mapParam,
                                defaultMapParam, cacheManager.webSite, localExt);
                    else {
                        // The URL is joined so that exactly one "/" separates outputSetting.url
                        // from the hash segments, whether or not the configured url ends in "/".
                        // An empty url would throw at charAt.
                        if (outputSetting.url.charAt(outputSetting.url.length() - 1) == '/')
                            mapImage.mapUrl = outputSetting.url + mapNameCrc + "/" + mapParamCrc + "." + localExt;
                        else
                            mapImage.mapUrl = outputSetting.url + "/" + mapNameCrc + "/" + mapParamCrc + "." + localExt;
                    }
                } catch (Exception ex) {
                    Logger.warning(
                            Tool.getExceptionMsg(resource.getMessage(
                                    "MapContainer.outputImage.outputImage.fail"), ex),
                            LogType.FILE, logName);
                }
            }
        }
        return mapImage;
    }

    private MapImage outputTrackingLayerImage(MapParam mapParam) {
        MapImage mapImage = new MapImage();
        mapImage.returnMapParam = mapParam;

        if (mapParam.returnImage) {
            MapImage existMapImage = null;
            boolean hasCached = mapParam.isUsingCache();
            if (hasCached) {
                existMapImage = cacheManager.trackingLayerExisted(mapParam,
                        defaultMapParam);
            }

            if (existMapImage != null) {
                mapImage.mapUrl = existMapImage.mapUrl;
                mapImage.returnMapParam = mapParam;
            } else {
                Geometry tempGeometry;
                Rectangle2D bounds;

                boolean tmpVisible = false;

                TrackingLayer trackLayer = superMap.getTrackingLayer();

                // 判断跟踪层中是否有几何对象与当前视图范围相交
                for (int i = 0, len = trackLayer.getCount(); i < len; i++) {
                    tempGeometry = trackLayer.get(i);
                    bounds = tempGeometry.getBounds();

                    // Two rectangles are disjoint when one lies wholly left, right, above or below
                    // the other. The negation is the intersect test, and touching edges count as
                    // intersecting. For example, a view from x 0..10 and a geometry from x 10..20
                    // intersect.
                    if (!(mapParam.viewBounds.leftBottom.x > bounds.getRight()
                            || mapParam.viewBounds.leftBottom.y > bounds.getTop()
                            || mapParam.viewBounds.rightTop.x < bounds.getLeft()
                            || mapParam.viewBounds.rightTop.y < bounds.getBottom())) {
                        tmpVisible = true;
                        // Each geometry taken from the tracking layer is disposed on both paths,
                        // the break and the fall-through, so none is left undisposed inside the
                        // loop.
                        tempGeometry.dispose();
                        break;
                    }

                    tempGeometry.dispose();
                }

                if (tmpVisible) {

                    try {
                        String mapName = mapParam.mapName.trim();
                        String imagePathName;
                        File tempFile;
                        if (hasCached) {
                            String tpath = new CacheStrategy().generateImageRelativePath(
                                    mapParam, defaultMapParam);
                            imagePathName = this.cacheManager.output +
                                    File.separator + tpath +
                                    new CacheStrategy().generateTrackingLayerImageFileName(mapParam, defaultMapParam, "");
                            tempFile = new File(cacheManager.output +
                                    File.separator + tpath);
                        } else {
                            imagePathName = outputSetting.outputDir
                                    + File.separator + mapName + File.separator
                                    + mapParam.trackingLayer.hashCode() + "_T";
                            tempFile = new File(outputSetting.outputDir
                                    + File.separator + mapName + File.separator);
                            // Here mapName comes from the request and becomes a path segment. Both
                            // paths are canonicalized, so a name such as "../x" resolves outside
                            // outputDir and is rejected before any directory is created.
                            if (!isInsideDirectory(new File(outputSetting.outputDir
                                    + File.separator), tempFile)) {
                                throw new Exception("invalid map name: " + mapName);
                            }
                        }

                        Logger.debug(resource.getMessage("MapContainer.beginoutput"),
                                LogType.FILE, logName);

                        boolean testMkdir = true;
                        try {
                            if (!tempFile.exists()) {
                                Logger.debug(resource.getMessage("MapContainer.output.path.null"));
                                testMkdir = tempFile.mkdirs();

                                if (testMkdir) {
                                    Logger.debug(
                                            resource.getMessage("MapContainer.output.path.create.sucess"),
                                            LogType.FILE, logName);
                                } else {
                                    Logger.debug(
                                            resource.getMessage("MapContainer.output.path.create.fail"),
                                            LogType.FILE, logName);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.debug(
                                    resource.getMessage(
                                            "MapContainer.output.ExceptionMsg",
                                            ex.getMessage()),
                                    LogType.FILE, logName);
                        }
                        startTime = new Date();
                        superMap.setViewBounds(new Rectangle2D(
                                mapParam.viewBounds.leftBottom.x,
                                mapParam.viewBounds.leftBottom.y,
                                mapParam.viewBounds.rightTop.x,
                                mapParam.viewBounds.rightTop.y));

                        // The tracking layer is rendered over the view bounds set just above. A
                        // failure is logged but mapUrl is still returned.
                        if (!outputTrackingLayer(imagePathName,
                                mapParam.option.format)) {
                            com.torrerio.services.utility.logging.Logger.warning(resource.getMessage("MapContainer.outputImage.return.false"),
                                    com.torrerio.services.utility.logging.LogType.FILE,
                                    logName);
                        }

                        long angle = startTime.getTime();
                        startTime = new Date();
                        if (debugTime)
                            com.torrerio.services.utility.logging.Logger.debug(resource.getMessage(
                                    "MapContainer.outputImage.timeOfOutputMap",
                                    (startTime.getTime() - angle) + ""),
                                    com.torrerio.services.utility.logging.LogType.FILE,
                                    logName);

                        if (hasCached)
                            mapImage.mapUrl = new CacheStrategy().generateTrackingLayerImageFullURL(
                                    mapParam, defaultMapParam, this.cacheManager.webSite,
                                    mapParam.option.format.getName().toLowerCase());
                        else
                            mapImage.mapUrl = outputSetting.url + "/" + mapName
                                    + "/" + mapParam.trackingLayer.hashCode() + "_T.gif";

                    } catch (Exception ex) {
                        Logger.warning(
                                Tool.getExceptionMsg(
                                        resource.getMessage("MapContainer.outputImage.TrackingLayer.fail"),
                                        ex), LogType.FILE,
                                logName);
                    }
                } else {
                    // return spacer.gif
                    File file = new File(outputSetting.outputDir +
                            cachePath + "/spacer.gif");
                    if (file.exists()) {
                        mapImage.mapUrl = outputSetting.url + cachePath + "/spacer.gif";
                    } else {
                        try {
                            // The frame is sized from the request viewer. A width or height of 0
                            // makes the BufferedImage constructor throw, which is caught and
                            // logged, and mapUrl stays unset.
                            BufferedImage bufferedImage = new BufferedImage(
                                    mapParam.viewer.getWidth(),
                                    mapParam.viewer.getHeight(),
                                    BufferedImage.TYPE_INT_ARGB);
                            bufferedImage.getGraphics().setColor(new java.awt.Color(1, 1, 1));

                            FileOutputStream out = new FileOutputStream(outputSetting.outputDir +
                                    cachePath + "/spacer.gif");
                            AnimatedGifEncoder gifenc = new AnimatedGifEncoder();
                            // RGB(1,1,1) is marked as the transparent colour, so pixels of that
                            // colour are transparent in the written GIF.
                            gifenc.setTransparent(new java.awt.Color(1, 1, 1));
                            gifenc.start(out);
                            gifenc.addFrame(bufferedImage);
                            gifenc.finish();
                            bufferedImage.flush();
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            Logger.warning(
                                    Tool.getExceptionMsg(
                                            resource.getMessage("MapContainer.outputImage.space.gif.fail"),
                                            e), LogType.FILE,
                                    logName);
                        }
                    }
                }
            }

        }
        return mapImage;
    }

/**
 * 主要用于实现绘制地图和图例
 */
    // 将设置地图状态、获取地图状态的过程同步，防止互相覆盖
    

    // 输出地图图片，透明的非PNG格式先输出为PNG再转换为GIF
    private boolean outputMap(String mapPath, ImageFormat format, boolean transparent) {
        boolean success = false;
        try {
            if (null != mapPath && mapPath.length() > 0) {
                // 针对目录中的"\"处理为"/"
                mapPath = mapPath.replaceAll("\\\\", "/");

                // A null or DEFAULT format falls back to PNG.
                if (null == format || format.equals(ImageFormat.DEFAULT)) {
                    format = ImageFormat.PNG;
                }
                if (!transparent) {
                    if (format.equals(ImageFormat.BMP)) {
                        success = superMap.outputMapToBMP(mapPath);
                    } else if (format.equals(ImageFormat.JPG)) {
                        success = superMap.outputMapToJPG(mapPath);
                    } else if (format.equals(ImageFormat.PNG)) {
                        success = superMap.outputMapToPNG(mapPath, transparent);
                    } else {
                        // 默认输出为png
                        success = superMap.outputMapToPNG(mapPath, transparent);
                    }
                } else {
                    // Transparency is kept only through PNG. Any other transparent format goes
                    // through PNG first and ends up as a GIF.
                    if (format.equals(ImageFormat.PNG)) {
                        success = superMap.outputMapToPNG(mapPath, true);
                    } else {
                        // A path without a dot writes nothing in this branch, so the method
                        // returns false.
                        if (mapPath.indexOf(".") != -1) {
                            // The name is cut at the last dot, so "out/a.jpg" produces "out/a.png"
                            // and then "out/a.gif". The final file is always .gif, whatever suffix
                            // was asked for.
                            String pathWithoutSuffix = mapPath.substring(0, mapPath.lastIndexOf("."));
                            // The export takes a path without a suffix and appends ".png", which
                            // is the file read back below.
                            success = superMap.outputMapToPNG(pathWithoutSuffix, true);

                            // 将png转换为gif
                            String pngPath = pathWithoutSuffix + ".png";
                            FileInputStream fis = new FileInputStream(pngPath);
                            BufferedImage bufImg = ImageIO.read(fis);
                            FileOutputStream out = new FileOutputStream(pathWithoutSuffix + ".gif");
                            AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                            // Pixels of color (1,1,1) are marked as the GIF transparent color.
                            gifEncoder.setTransparent(new java.awt.Color(1, 1, 1));
                            gifEncoder.start(out);
                            gifEncoder.addFrame(bufImg);
                            gifEncoder.finish();

                            bufImg.flush();
                            fis.close();
                            out.flush();
                            out.close();
                            File pngFile = new File(pngPath);
                            // The intermediate PNG is removed, so only the GIF stays on disk. A
                            // failed delete is ignored.
                            if (pngFile.exists() && pngFile.delete()) {
                                // nothing to do
                            }
                        }
                    }
                }
            } else {
                Logger.warning(resource.getMessage("MapContainer.outputImage.path.null"), LogType.FILE, logName);
            }
        } catch (Exception e) {
            Logger.warning(Tool.getExceptionMsg(resource.getMessage("MapContainer.outputMap.exception"), e),
                    LogType.FILE, logName);
        }
        return success;
    }

    //输出压缩质量的地图
    private boolean outputCompressionMap(String mapPath, ImageFormat format, boolean transparent, int quality) {
        boolean success = false;
        try {
            if (null != mapPath && mapPath.length() > 0) {
                // 针对目录中的"\"处理为"/"
                mapPath = mapPath.replaceAll("\\\\", "/");

                if (null == format || format.equals(ImageFormat.DEFAULT)) {
                    format = ImageFormat.PNG;
                }
                if (!transparent) {
                    if (format.equals(ImageFormat.BMP)) {
                        success = superMap.outputMapToBMP(mapPath);
                    } else if (format.equals(ImageFormat.JPG)) {
                        // Quality outside 1..100 is replaced by 100, so 0 or 150 gives full
                        // quality.
                        if(quality > 100 || quality < 1){
                            quality = 100;
                        }
                        success = superMap.outputMapToJPG(mapPath, quality);
                    } else if (format.equals(ImageFormat.PNG)) {
                        success = superMap.outputMapToPNG(mapPath, false);
                    } else {
                        // 默认输出为png
                        success = superMap.outputMapToPNG(mapPath, false);
                    }
                } else {
                    if (format.equals(ImageFormat.PNG)) {
                        success = superMap.outputMapToPNG(mapPath, true);
                    } else {
                        if (mapPath.indexOf(".") != -1) {
                            String pathWithoutSuffix = mapPath.substring(0, mapPath.lastIndexOf("."));
                            success = superMap.outputMapToPNG(pathWithoutSuffix, true);

                            // 将png转换为gif
                            String pngPath = pathWithoutSuffix + ".png";
                            FileInputStream fis = new FileInputStream(pngPath);
                            BufferedImage bufImg = ImageIO.read(fis);
                            FileOutputStream out = new FileOutputStream(pathWithoutSuffix + ".gif");
                            AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                            gifEncoder.setTransparent(new java.awt.Color(1, 1, 1));
                            gifEncoder.start(out);
                            gifEncoder.addFrame(bufImg);
                            gifEncoder.finish();

                            bufImg.flush();
                            fis.close();
                            out.flush();
                            out.close();
                            File pngFile = new File(pngPath);
                            if (pngFile.exists() && pngFile.delete()) {
                                // nothing to do
                            }
                        }
                    }
                }
            } else {
                Logger.warning(resource.getMessage("MapContainer.outputImage.path.null"), LogType.FILE, logName);
            }
        } catch (Exception e) {
            Logger.warning(Tool.getExceptionMsg(resource.getMessage("MapContainer.outputMap.exception"), e),
                    LogType.FILE, logName);
        }
        return success;
    }
    

    /**
     * Unlike the map outputs, exceptions here reach the caller. trackingLayerPath carries no
     * suffix, and ".png" or ".gif" is appended to it.
     */
    private boolean outputTrackingLayer(String trackingLayerPath, ImageFormat imageFormat) throws Exception {
        boolean success = false;
        if (null != trackingLayerPath && trackingLayerPath.length() > 0) {
            // The tracking layer defaults to GIF, not PNG.
            if (null == imageFormat || imageFormat.equals(ImageFormat.DEFAULT)) {
                imageFormat = ImageFormat.GIF;
            }
            // BMP and JPG requests still produce a transparent PNG, which keeps the layer
            // overlayable.
            if (imageFormat.equals(ImageFormat.BMP)) {
                success = superMap.outputTrackingLayerToPNG(trackingLayerPath, true);
            } else if (imageFormat.equals(ImageFormat.JPG)) {
                success = superMap.outputTrackingLayerToPNG(trackingLayerPath, true);
            } else if (imageFormat.equals(ImageFormat.PNG)) {
                success = superMap.outputTrackingLayerToPNG(trackingLayerPath, true);
            } else {
                // 先输出为PNG再转换为GIF
                success = superMap.outputTrackingLayerToPNG(trackingLayerPath, true);

                // 将png转换为gif
                FileInputStream fis = new FileInputStream(trackingLayerPath + ".png");
                BufferedImage bufImg = ImageIO.read(fis);
                FileOutputStream out = new FileOutputStream(trackingLayerPath + ".gif");

                AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                gifEncoder.setTransparent(new java.awt.Color(1, 1, 1));
                gifEncoder.start(out);
                gifEncoder.addFrame(bufImg);
                gifEncoder.finish();

                bufImg.flush();
                fis.close();
                out.flush();
                out.close();
                File pngFile = new File(trackingLayerPath + ".png");
                if (pngFile.exists() && pngFile.delete()) {
                    // nothing to do
                }
            }
        } else {
            Logger.warning(resource.getMessage("MapContainer.trackingLayer.null"), LogType.FILE, logName);
        }
        return success;
    }

    /**
     * 获取默认的MapParam对象
     * 
     * @return 返回默认的MapParam对象的副本
     */
    public MapParam getDefaultMapParam() {
        Logger.debug(resource.getMessage("enter.getDefaultMapParam"), LogType.FILE, logName);
        // Returns a copy, so callers cannot change the defaults that later requests are
        // standardized against.
        MapParam mapParam = new MapParam(defaultMapParam);
        Logger.debug(resource.getMessage("exit.getDefaultMapParam"), LogType.FILE, logName);
        return mapParam;
    }

    /**
     * 设置图例参数，输出图例并返回其访问路径
     * 
     * @param mapParam 表示服务生成地图时使用的参数
     * @return 图例访问路径
     * @throws Exception 抛出异常
     */
    public String outputLegend(MapParam mapParam) throws Exception {
        String legendPath = "";
        String exceptionMsg = "";
        String errorPrefix = "outputLegend\u53d1\u751f\u5f02\u5e38\uff1a";

        Logger.debug(resource.getMessage("enter.outputLegend"), LogType.FILE, logName);

        if (null == mapParam) {
            exceptionMsg = resource.getMessage("MapContainer.outputLegend.MapParam.null");
            Logger.warning(errorPrefix + exceptionMsg, LogType.FILE, logName);
            throw new IllegalArgumentException(exceptionMsg);
        }

        if (null == mapParam.layerCollection || 0 == mapParam.layerCollection.getCount()) {
            exceptionMsg = resource.getMessage("MapContainer.outputLegend.layerCollection.null");
            Logger.warning(errorPrefix + exceptionMsg, LogType.FILE, logName);
            throw new IllegalArgumentException(exceptionMsg);
        }

        // Works on a copy, because standardize below fills in defaults and must not change the
        // caller's object.
        MapParam tempMapParam = new MapParam(mapParam);

        // Setting the map status and rendering the legend must happen under one lock. Otherwise
        // another request could change the shared map between the two steps.
        imgLock.lock();

        try {
            String name = getFileName();
            String relatedPath = name;
            // When a map hash name is set, files go into a subfolder named after it, e.g.
            // "<hash>/m12345.png".
            if (mapNameHashCode != null && mapNameHashCode.length() > 0) {
                relatedPath = mapNameHashCode + "/" + name;
            }
            legendPath = outputSetting.outputDir + relatedPath;

            FileOutputStream fos = null;

            // Creates missing parent folders before the stream is opened, since FileOutputStream
            // does not create them.
            File imgRoot = new File(legendPath).getParentFile();
            if (!imgRoot.exists()) {
                imgRoot.mkdirs();
            }
            // Fills unset values of the request from the defaults before they are applied to the
            // map.
            tempMapParam.standardize(defaultMapParam);

            setMapStatus(tempMapParam);
            getMapStatus(tempMapParam);

            try {
                // The legend is refreshed after the new map status, so it reflects the layers just
                // set.
                superLegend.refresh();
                BufferedImage bufferedImage = superLegend.outPutToGraphics(true);
                fos = new FileOutputStream(legendPath);
                BufferedImage img = bufferedImage;
                ImageIO.write(img, "jpeg", fos);
                fos.close();
                // legendPath is switched from the disk path to the URL only after the file is
                // written, so a failure never returns a URL.
                legendPath = outputSetting.url + relatedPath;
            } catch (Exception e) {
                exceptionMsg = Tool.getExceptionMsg("", e);
                Logger.severe(resource.getMessage("MapContainer.outputLegend.exceptionMsg", exceptionMsg), LogType.FILE,
                        logName);
                throw new Exception(exceptionMsg);
            }
        } finally {
            // Unlock in finally so a failed render does not leave the map locked for all later
            // requests.
            imgLock.unlock();
        }

        Logger.debug(resource.getMessage("exit.outputLegend"), LogType.FILE, logName);
        return legendPath;
    }

    /**
     * The name comes from the current millisecond, e.g. 12345 gives "m12345.png". Two calls in the
     * same millisecond give the same name.
     */
    static String getFileName() {
        long millis = new Date().getTime();
        return "m" + millis + ".png";
    }

/**
 * 内部封装地图窗口和地图操作
 */
    /**
     * 地图服务工作空间
     */
    
    /**
     * 地图服务地图
     */
    
    /**
     * 默认参数
     */
    
    /**
     * 上一个参数
     */
    
    /**
     * 日志名称
     */
    
    /**
     * Message keys used in every warning below are looked up in this resource bundle.
     */
    

    /**
     * 设置参数.
     *
     * @param mapParam 地图服务地图参数
     */
    protected void setMapStatus(MapParam mapParam) {
        if (mapParam != null) {
            try {
                // Taken before any change so that setImageSize is only called when the requested
                // size really differs. For example, a viewer of 512 x 512 on a 512 x 512 image
                // leaves the map untouched.
                java.awt.Dimension mapwindowSize = superMap.getImageSize();
                if (mapParam.viewer != null) {
                    if ((mapParam.viewer.leftTop != null)
                            && (mapParam.viewer.rightBottom != null)) {
                        // A zero or negative width or height is only logged, and the current image
                        // size is kept.
                        if (mapParam.viewer.getWidth() > 0
                                && mapParam.viewer.getHeight() > 0) {
                            if (mapParam.viewer.getWidth() != mapwindowSize
                                    .getWidth()
                                    || mapParam.viewer.getHeight() != mapwindowSize
                                    .getHeight()) {
                                superMap
                                        .setImageSize(new Dimension(
                                                mapParam.viewer.getWidth(),
                                                mapParam.viewer.getHeight()));
                            }
                        } else {
                            Logger
                                    .warning(
                                            resource
                                                    .getMessage("MapContainer.setMapStatus.mapParam.viewr.invlid"),
                                            LogType.FILE, this.logName);
                        }
                    } else {
                        Logger
                                .warning(
                                        resource
                                                .getMessage("MapContainer.setMapStatus.mapParam.viewr.null"),
                                        LogType.FILE, this.logName);
                    }
                } else {
                    Logger
                            .warning(
                                    resource
                                            .getMessage("MapContainer.setMapStatus.exception.viewr.null"),
                                    LogType.FILE, this.logName);
                }
                // Only RGB is copied into the AWT colour. Any alpha the service colour carries is
                // dropped, and the AWT colour is fully opaque.
                if (mapParam.option.bgColor != null) {
                    superMap.getBackgroundStyle().setFillBackColor(
                            new java.awt.Color(mapParam.option.bgColor
                                    .getRed(),
                                    mapParam.option.bgColor.getGreen(),
                                    mapParam.option.bgColor.getBlue()));
                }
                if (mapParam.option.fgColor != null) {
                    superMap.getBackgroundStyle().setFillForeColor(
                            new java.awt.Color(mapParam.option.fgColor
                                    .getRed(),
                                    mapParam.option.fgColor.getGreen(),
                                    mapParam.option.fgColor.getBlue()));
                }
                // These branches only log warnings. With no rectify type, the view needs either a
                // center with a scale above 1e-10 or valid view bounds. Anything but
                // BYCENTERANDMAPSCALE needs valid view bounds.
                if (mapParam.rectifyType == null) {
                    if (!((mapParam.center != null)
                            && (mapParam.mapScale > Math.pow(10, -10)))) {
                        if ((mapParam.viewBounds == null)
                                || !mapParam.viewBounds.isValid()) {
                            Logger
                                    .warning(
                                            resource
                                                    .getMessage("MapContainer.setMapStatus.rectifyType.null"),
                                            LogType.FILE, this.logName);
                        }
                    }
                } else if (!mapParam.rectifyType
                        .equals(MapParam.RectifyType.BYCENTERANDMAPSCALE)) {
                    if ((mapParam.viewBounds == null)
                            || !mapParam.viewBounds.isValid()) {
                        Logger
                                .warning(
                                        resource
                                                .getMessage(
                                                        "MapContainer.setMapStatus.rectifyType.BYCENTERANDMAPSCALE",
                                                        mapParam.viewBounds == null ? null
                                                                : mapParam.viewBounds
                                                                .toString()),
                                        LogType.FILE, this.logName);
                    }
                }
                Layers smlayers = superMap.getLayers();
                // Next target position in the map's layer list. Every layer that is placed gets
                // moved to this index, and then the index goes up by one. When the loop ends,
                // positions 0 to index-1 hold the requested layers in request order, and
                // everything from index on is a leftover.
                int index = 0;
                Object setting = null;
                Object param = null;

                if (mapParam.layerCollection != null) {
                    LayerCollection newLayerCollection = getSuperMapCollection(mapParam.layerCollection);
                    if (newLayerCollection != null) {
                        int collectionCount = newLayerCollection.getCount();
                        // The previous request's layers let each property below be written only
                        // when it changed. When there is no previous collection, every property is
                        // written.
                        LayerCollection layerCollectionLast = getSuperMapCollection(this.lastMapParam.layerCollection);
                        for (int i = 0; i < collectionCount; i++) {
                            Layer layer = newLayerCollection.get(i);
                            com.torrerio.mapping.Layer smlayer = null;
                            if (layer == null) {
                                Logger.warning("layer(" + i + ") == null",
                                        LogType.FILE, this.logName);
                                continue;
                            }
                            // The layer name is the key into both the map's layers and the
                            // previous request. It may be overwritten further down with the name
                            // of a newly added layer.
                            String name = layer.name;
                            Layer layerLast = null;
                            if (layerCollectionLast != null) {
                                layerLast = layerCollectionLast.get(name);
                            }
                            LayerSetting currentSetting = layer
                                    .getLayerSetting();
                            // Only SuperMap-type settings that really are SuperMapLayerSetting
                            // instances can be applied. Any other setting is logged and skipped.
                            if ((currentSetting != null)
                                    && (LayerSettingType.SUPERMAP
                                    .equals(currentSetting.layerSettingType))
                                    && (currentSetting instanceof SuperMapLayerSetting)) {
                                SuperMapLayerSetting settingInfo = (SuperMapLayerSetting) currentSetting;
                                // Name, datasource and type are all needed, both to match an
                                // existing layer and to open a dataset.
                                if ((settingInfo.datasetInfo != null)
                                        && (settingInfo.datasetInfo.datasetName != null)
                                        && (settingInfo.datasetInfo.datasourceName != null)
                                        && (settingInfo.datasetInfo.datasetType != null)) {
                                    // A layer with this name is reused if it exists. Otherwise the
                                    // dataset is opened from the workspace and added as a new
                                    // layer in the else branch below.
                                    smlayer = smlayers.get(name);
                                    if (smlayer != null) {
                                        // A name match alone is not enough. The existing layer's
                                        // dataset must also match by name, datasource alias and
                                        // type, or the layer is left where it is and only a
                                        // warning is logged.
                                        if (this.isLayerMatchingObjectsLayer(
                                                layer, smlayer)) {
                                            Theme themeCurrent = smlayer
                                                    .getTheme();
                                            com.torrerio.services.commontypes.Theme themeLast = null;
                                            com.torrerio.services.commontypes.Theme themeNew = settingInfo
                                                    .getTheme();
                                            if (layerLast != null) {
                                                themeLast = ((SuperMapLayerSetting) layerLast
                                                        .getLayerSetting())
                                                        .getTheme();
                                            }
                                            Dataset dataset = smlayer
                                                    .getDataset();
                                            // Taken before any add, because an added layer shifts
                                            // the positions of the existing ones.
                                            int orgLayerIndex = smlayers
                                                    .indexOf(name);
                                            com.torrerio.mapping.Layer tempLayer = null;
                                            // True when the existing layer is replaced by a
                                            // freshly added one. The old layer then stays behind
                                            // the index and is hidden by the trailing loop.
                                            boolean needMoveLayer = false;
                                            if ((themeCurrent != null)
                                                    || (themeNew != null)) {
                                                // Same theme type on both sides: the existing theme
                                                // is edited in place, and only when it differs from
                                                // the previous request's theme.
                                                if ((themeCurrent != null)
                                                        && (themeNew != null)
                                                        && (themeNew.themeType != null)
                                                        && (themeCurrent
                                                        .getType()
                                                        .name()
                                                        .equals(themeNew.themeType
                                                                .getName()))) {
                                                    if (((themeLast == null) || !themeLast
                                                            .equals(themeNew))) {
                                                        this.setTheme(themeNew,
                                                                themeCurrent);
                                                        needMoveLayer = false;
                                                    }
                                                } else {
                                                    // The settings ask for no theme, but the layer has
                                                    // one. A plain layer for the same dataset is added
                                                    // instead of removing the theme.
                                                    if ((themeNew == null)
                                                            && (themeCurrent != null)) {
                                                        // 设置信息中无专题而图层带有专题时，重新添加不带专题的图层
                                                        needMoveLayer = true;
                                                        tempLayer = smlayers
                                                                .add(dataset,
                                                                        true);
                                                        if (tempLayer == null) {
                                                            Logger
                                                                    .warning(
                                                                            resource
                                                                                    .getMessage(
                                                                                            "MapContainer.setMapStatus.setMapStatus.exceptionMsg",
                                                                                            settingInfo.datasetInfo.datasetName),
                                                                            LogType.FILE,
                                                                            this.logName);
                                                        }
                                                    } else if ((themeNew != null)
                                                            && ((themeCurrent == null) || ((themeCurrent != null)
                                                            && (themeNew.themeType != null) && (!themeNew.themeType
                                                            .equals(themeCurrent
                                                                    .getType()))))) {
                                                        // 图层现无专题或专题类型改变，按新专题重新添加图层
                                                        QueryParameter displayFilter = null;
                                                        needMoveLayer = true;
                                                        if (smlayer != null) {
                                                            displayFilter = smlayer
                                                                    .getDisplayFilter();
                                                        }
                                                        // A display filter always exists here, so the join
                                                        // items can be attached to it.
                                                        if (displayFilter == null) {
                                                            displayFilter = new QueryParameter();
                                                        }
                                                        JoinItems joinItems = null;
                                                        if (settingInfo.joinItems != null) {
                                                            joinItems = this
                                                                    .setJoinItemsForTheme(
                                                                            settingInfo.joinItems,
                                                                            displayFilter);
                                                        }
                                                        // A null theme means the theme type could not be
                                                        // built. No layer is added, and because
                                                        // needMoveLayer is already true, nothing is moved
                                                        // for this entry.
                                                        Theme theme = getTheme(
                                                                themeNew,
                                                                joinItems);
                                                        if (theme != null) {
                                                            tempLayer = smlayers
                                                                    .add(
                                                                            dataset,
                                                                            theme,
                                                                            true);
                                                            if (tempLayer == null) {
                                                                Logger
                                                                        .warning(
                                                                                resource
                                                                                        .getMessage(
                                                                                                "MapContainer.setMapStatus.setMapStatus.exception",
                                                                                                settingInfo.datasetInfo.datasetName),
                                                                                LogType.FILE,
                                                                                this.logName);
                                                            }
                                                        } else {
                                                            Logger
                                                                    .warning(
                                                                            resource
                                                                                    .getMessage(
                                                                                            "MapContainer.setMapStatus.setMapStatus.exception",
                                                                                            new String[]{
                                                                                                    i
                                                                                                            + "",
                                                                                                    themeNew.themeType
                                                                                                            .getName()}),
                                                                            LogType.FILE,
                                                                            this.logName);
                                                        }
                                                    } else {
                                                        Logger
                                                                .warning(
                                                                        resource
                                                                                .getMessage("MapContainer.setMapStatus.setMapStatus.exception"),
                                                                        LogType.FILE,
                                                                        this.logName);
                                                    }
                                                }
                                            }
                                            // A reused layer is moved from its old position to the
                                            // next slot. A failed move is only logged, but the
                                            // slot is still counted as taken.
                                            if (!needMoveLayer) {
                                                if (!smlayers
                                                        .moveTo(orgLayerIndex,
                                                                index)) {
                                                    Logger
                                                            .warning(
                                                                    resource
                                                                            .getMessage(
                                                                                    "MapContainer.setMapStatus.moveLayer.fail",
                                                                                    new String[]{
                                                                                            orgLayerIndex
                                                                                                    + "",
                                                                                            index
                                                                                                    + ""}),
                                                                    LogType.FILE,
                                                                    this.logName);
                                                }
                                                index++;
                                            } else {
                                                // The replacement failed, so nothing is moved, index
                                                // stays the same, and the old layer is later hidden
                                                // as a leftover.
                                                if (tempLayer == null) {
                                                    Logger
                                                            .warning(
                                                                    resource
                                                                            .getMessage(
                                                                                    "MapContainer.setMapStatus.addDataset.exception",
                                                                                    settingInfo.datasetInfo.datasetName),
                                                                    LogType.FILE,
                                                                    this.logName);
                                                } else {
                                                    // Moving from position 0 assumes the layer just
                                                    // added sits first in the list.
                                                    if (!smlayers.moveTo(0,
                                                            index)) {
                                                        Logger
                                                                .warning(
                                                                        resource
                                                                                .getMessage(
                                                                                        "MapContainer.setMapStatus.moveFromFirst.fail",
                                                                                        index
                                                                                                + ""),
                                                                        LogType.FILE,
                                                                        this.logName);
                                                    } else {
                                                        // Properties below are applied to the new layer only
                                                        // if it reached its slot. If the move failed, they
                                                        // go to the old layer.
                                                        smlayer = tempLayer;
                                                    }
                                                    // The request now carries the added layer's own
                                                    // name, so later lookups by this name find the new
                                                    // layer.
                                                    layer.name = tempLayer
                                                            .getName();
                                                    index++;
                                                }
                                            }
                                        } else {
                                            Logger
                                                    .warning(
                                                            resource
                                                                    .getMessage("MapContainer.setMapStatus.datasetInfo.notMatch"),
                                                            LogType.FILE,
                                                            this.logName);
                                        }
                                    } else {
                                        // No layer of this name exists on the map, so the dataset
                                        // is looked up in the workspace and added as a new layer.
                                        DatasetInfo datasetSetting = settingInfo.datasetInfo;
                                        Datasources datasources = superWorkspace
                                                .getDatasources();
                                        if (datasources != null) {
                                            Datasource datasource = datasources
                                                    .get(datasetSetting.datasourceName);
                                            if (datasource != null) {
                                                Datasets datasets = datasource
                                                        .getDatasets();
                                                if (datasets != null) {
                                                    Dataset dataset = null;
                                                    // 这里需判断当前需要添加的图层是否为网络数据集中的节点数据集
                                                    if (com.torrerio.services.commontypes.DatasetType.NETWORKPOINT
                                                            .equals(datasetSetting.datasetType)) {
                                                        // 如果是网络数据集中的节点数据集，通过网络数据集获取对应的节点数据集
                                                        dataset = getNetworkPointDataset(
                                                                datasets,
                                                                datasetSetting.datasetName);
                                                    } else {
                                                        dataset = datasets
                                                                .get(datasetSetting.datasetName);
                                                    }

                                                    if (dataset != null) {
                                                        com.torrerio.services.commontypes.Theme themeNew = settingInfo
                                                                .getTheme();
                                                        com.torrerio.mapping.Layer tempLayer = null;
                                                        if (themeNew != null) {
                                                            // smlayer is always null on this path, so a fresh
                                                            // query parameter is used.
                                                            QueryParameter displayFilter = null;
                                                            if (smlayer != null) {
                                                                displayFilter = smlayer
                                                                        .getDisplayFilter();
                                                            }
                                                            if (displayFilter == null) {
                                                                displayFilter = new QueryParameter();
                                                            }
                                                            JoinItems joinItems = null;
                                                            if (settingInfo.joinItems != null) {
                                                                joinItems = this
                                                                        .setJoinItemsForTheme(
                                                                                settingInfo.joinItems,
                                                                                displayFilter);
                                                            }
                                                            Theme theme = getTheme(
                                                                    themeNew,
                                                                    joinItems);
                                                            if (theme != null) {
                                                                tempLayer = smlayers
                                                                        .add(
                                                                                dataset,
                                                                                theme,
                                                                                true);
                                                                if (tempLayer == null) {
                                                                    Logger
                                                                            .warning(
                                                                                    resource
                                                                                            .getMessage(
                                                                                                    "MapContainer.setMapStatus.addDataset.toSmlayer.fail",
                                                                                                    settingInfo.datasetInfo.datasetName),
                                                                                    LogType.FILE,
                                                                                    this.logName);
                                                                }
                                                            } else {
                                                                Logger
                                                                        .warning(
                                                                                resource
                                                                                        .getMessage(
                                                                                                "MapContainer.setMapStatus.setMapStatus.exception.notSupport",
                                                                                                new String[]{
                                                                                                        i
                                                                                                                + "",
                                                                                                        themeNew.themeType
                                                                                                                .getName()}),
                                                                                LogType.FILE,
                                                                                this.logName);
                                                            }
                                                        } else {
                                                            tempLayer = smlayers
                                                                    .add(
                                                                            dataset,
                                                                            true);
                                                            if (tempLayer == null) {
                                                                Logger
                                                                        .warning(
                                                                                resource
                                                                                        .getMessage(
                                                                                                "MapContainer.setMapStatus.addDataset.failed",
                                                                                                settingInfo.datasetInfo.datasetName),
                                                                                LogType.FILE,
                                                                                this.logName);
                                                            }
                                                        }
                                                        // A new layer is only placed and counted when the
                                                        // add succeeded. On failure, index stays the same.
                                                        if (tempLayer != null) {
                                                            if (!smlayers.moveTo(
                                                                    0, index)) {
                                                                Logger
                                                                        .warning(
                                                                                resource
                                                                                        .getMessage(
                                                                                                "MapContainer.setMapStatus.moveFromFirst.fail",
                                                                                                index
                                                                                                        + ""),
                                                                                LogType.FILE,
                                                                                this.logName);
                                                            } else {
                                                                smlayer = tempLayer;
                                                            }
                                                            layer.name = tempLayer
                                                                    .getName();
                                                            // The requested dataset type is replaced with the
                                                            // type of the dataset that was actually added. For a
                                                            // network node request this makes the layer match
                                                            // later as a point layer.
                                                            if (layer
                                                                    .getLayerSetting() != null
                                                                    && layer
                                                                    .getLayerSetting() instanceof SuperMapLayerSetting) {
                                                                ((SuperMapLayerSetting) layer
                                                                        .getLayerSetting()).datasetInfo.datasetType = (com.torrerio.services.commontypes.DatasetType) com.torrerio.services.commontypes.DatasetType
                                                                        .parse(
                                                                                com.torrerio.services.commontypes.DatasetType.class,
                                                                                tempLayer
                                                                                        .getDataset()
                                                                                        .getType()
                                                                                        .value());
                                                            }
                                                            index++;
                                                        }
                                                    } else {
                                                        Logger
                                                                .warning(
                                                                        resource
                                                                                .getMessage(
                                                                                        "MapContainer.setMapStatus.datasetName.atPositin.notExists",
                                                                                        new String[]{
                                                                                                settingInfo.datasetInfo.datasetName,
                                                                                                i
                                                                                                        + ""}),
                                                                        LogType.FILE,
                                                                        this.logName);
                                                    }
                                                } else {
                                                    Logger
                                                            .warning(
                                                                    resource
                                                                            .getMessage(
                                                                                    "MapContainer.setMapStatus.datasets.null",
                                                                                    datasource
                                                                                            .getAlias()),
                                                                    LogType.FILE,
                                                                    this.logName);
                                                }
                                            } else {
                                                Logger
                                                        .warning(
                                                                resource
                                                                        .getMessage(
                                                                                "MapContainer.setMapStatus.datasetInfo.notExist",
                                                                                new String[]{
                                                                                        settingInfo.datasetInfo.datasourceName,
                                                                                        i
                                                                                                + ""}),
                                                                LogType.FILE,
                                                                this.logName);
                                            }
                                        } else {
                                            Logger
                                                    .warning(
                                                            resource
                                                                    .getMessage("MapContainer.setMapStatus.setMapStatus.exception"),
                                                            LogType.FILE,
                                                            this.logName);
                                        }
                                    }
                                } else {
                                    Logger
                                            .warning(
                                                    resource
                                                            .getMessage(
                                                                    "MapContainer.setMapStatus.supermapcollection.layer.invalid",
                                                                    i + ""),
                                                    LogType.FILE,
                                                    this.logName);
                                }
                            } else {
                                Logger
                                        .warning(
                                                resource
                                                        .getMessage(
                                                                "MapContainer.setMapStatus.layerSetting.notSuperMapLayerSetting",
                                                                i + ""),
                                                LogType.FILE,
                                                this.logName);
                            }
                            // Runs for layers that were reused or added. Each property is written
                            // when there is no previous layer or when its value changed since the
                            // previous request.
                            if (smlayer != null) {
                                // A null caption or description is never written, so the layer
                                // keeps its current text.
                                if (layer.caption != null
                                        && (layerLast == null
                                        || layerLast.caption == null || !layerLast.caption
                                        .equals(layer.caption))) {
                                    smlayer.setCaption(layer.caption);
                                }
                                if ((layerLast == null || !(layerLast.minScale == layer.minScale))) {
                                    smlayer.setMinVisibleScale(layer.minScale);
                                }
                                if ((layerLast == null || !(layerLast.maxScale == layer.maxScale))) {
                                    smlayer.setMaxVisibleScale(layer.maxScale);
                                }
                                if ((layerLast == null || !(layerLast.visible == layer.visible))) {
                                    smlayer.setVisible(layer.visible);
                                }
                                if ((layerLast == null || !(layerLast.queryable == layer.queryable))) {
                                    smlayer.setSelectable(layer.queryable);
                                }
                                if (layer.description != null
                                        && (layerLast == null
                                        || layerLast.description == null || !layerLast.description
                                        .equals(layer.description))) {
                                    smlayer.setDescription(layer.description);
                                }
                                if ((layerLast == null || !(layerLast.isSymbolScalable == layer.isSymbolScalable))) {
                                    smlayer
                                            .setSymbolScalable(layer.isSymbolScalable);
                                }
                                // A negative symbol scale or minimum geometry size means not set.
                                // When the previous value was 0 or below, the value is written
                                // again even if it is unchanged.
                                if ((layer.symbolScale >= 0)
                                        && (layerLast == null || layerLast.symbolScale <= 0 || !(layerLast.symbolScale == layer.symbolScale))) {
                                    smlayer.setSymbolScale(layer.symbolScale);
                                }
                                if ((layer.minVisibleGeometrySize >= 0)
                                        && (layerLast == null
                                        || layerLast.minVisibleGeometrySize <= 0 || !(layerLast.minVisibleGeometrySize == layer.minVisibleGeometrySize))) {
                                    smlayer
                                            .setMinVisibleGeometrySize(layer.minVisibleGeometrySize);
                                }
                                smlayer.getDataset();
                                QueryParameter displayFilter = smlayer
                                        .getDisplayFilter();
                                // A display filter always exists from here on, so the join items
                                // and the attribute filter can be written to it.
                                if (displayFilter == null) {
                                    displayFilter = new QueryParameter();
                                }
                                if ((currentSetting != null)
                                        && (LayerSettingType.SUPERMAP
                                        .equals(currentSetting.layerSettingType))
                                        && (currentSetting instanceof SuperMapLayerSetting)) {
                                    SuperMapLayerSetting currentSettingInfo = (SuperMapLayerSetting) currentSetting;
                                    com.torrerio.mapping.LayerSetting smLayerSetting = smlayer
                                            .getAdditionalSetting();
                                    if (smLayerSetting != null) {
                                        com.torrerio.mapping.LayerSettingType smGuideType = smLayerSetting
                                                .getType();
                                        // Only the settings that belong to the layer's own kind
                                        // are applied: style for vector, brightness and the others
                                        // for image, special value for grid. The rest of the
                                        // request settings are ignored.
                                        if (com.torrerio.mapping.LayerSettingType.VECTOR
                                                .equals(smGuideType)) {
                                            LayerSettingVector settingVectormap = (LayerSettingVector) smLayerSetting;
                                            // The style is written only when it is set and differs
                                            // from the previous request's style.
                                            if (currentSettingInfo.style != null
                                                    && (layerLast == null || !currentSettingInfo.style
                                                    .equals(((SuperMapLayerSetting) layerLast
                                                            .getLayerSetting()).style))) {
                                                GeoStyle myStyleNew = this
                                                        .getGeoStyle(currentSettingInfo.style);
                                                if (myStyleNew != null) {
                                                    settingVectormap
                                                            .setStyle(myStyleNew);
                                                }
                                            }
                                        } else if (com.torrerio.mapping.LayerSettingType.IMAGE
                                                .equals(smGuideType)) {
                                            LayerSettingImage settingImageMap = (LayerSettingImage) smLayerSetting;
                                            // Image settings are written on every request, with no
                                            // comparison to the previous one.
                                            settingImageMap
                                                    .setBrightness(currentSettingInfo.brightness);
                                            settingImageMap
                                                    .setContrast(currentSettingInfo.contrast);
                                            settingImageMap
                                                    .setOpaqueRate(currentSettingInfo.opaqueRate);
                                            settingImageMap
                                                    .setTransparent(currentSettingInfo.transparent);
                                            if (currentSettingInfo.transparentColor != null) {
                                                settingImageMap
                                                        .setTransparentColor(Color
                                                                .servicesColorToSysColor(currentSettingInfo.transparentColor));
                                            }
                                        } else if (com.torrerio.mapping.LayerSettingType.GRID
                                                .equals(smGuideType)) {
                                            LayerSettingGrid settingGridMap = (LayerSettingGrid) smLayerSetting;
                                            settingGridMap
                                                    .setSpecialValueTransparent(currentSettingInfo.specialValueTransparent);
                                            // For grids, the opaque rate is only applied while
                                            // special-value transparency is on.
                                            if (settingGridMap
                                                    .isSpecialValueTransparent()) {
                                                settingGridMap
                                                        .setOpaqueRate(currentSettingInfo.opaqueRate);
                                            }
                                            if (currentSettingInfo.specialValueColor != null) {
                                                Color color = null;
                                                color = currentSettingInfo.specialValueColor;
                                                settingGridMap
                                                        .setSpecialValueColor(Color
                                                                .servicesColorToSysColor(currentSettingInfo.specialValueColor));
                                            }
                                        }
                                    }
                                    if (currentSettingInfo.joinItems != null) {
                                        this
                                                .setJoinItemsForTheme(
                                                        currentSettingInfo.joinItems,
                                                        displayFilter);
                                    }
                                }
                                // A non-empty filter is written only when it changed. An empty or
                                // null filter always clears the attribute filter to "".
                                if ((layer.displayFilter != null)
                                        && layer.displayFilter.length() > 0) {
                                    if ((layerLast == null
                                            || layerLast.displayFilter == null || !layer.displayFilter
                                            .equals(layerLast.displayFilter))) {
                                        displayFilter
                                                .setAttributeFilter(layer.displayFilter);
                                    }
                                } else {
                                    displayFilter.setAttributeFilter("");
                                }
                                // Set back on every pass, so join items and filter changes made
                                // above take effect.
                                smlayer.setDisplayFilter(displayFilter);
                            }
                        }
                    } else {
                        Logger
                                .warning(
                                        resource
                                                .getMessage("MapContainer.setMapStatus.layerOfSupermapcollection.notExist"),
                                        LogType.FILE, this.logName);
                    }
                }

                // 未在图层集合中设置的其余图层，其可视且可查状态全设为false
                if ((smlayers.getCount() - index) > 0) {
                    for (int m = index; m < smlayers.getCount(); m++) {
                        com.torrerio.mapping.Layer layer = smlayers.get(m);
                        if (layer != null) {
                            layer.setVisible(false);
                            layer.setSelectable(false);
                        }
                    }
                }

                // 当前客户端给的参数中，和服务默认配置地图的默认视口不相交（相离），那么就不显示跟踪层。
                Rect2D bound = defaultMapParam.mapBounds;
                if ((mapParam.viewBounds.leftBottom.x > bound.rightTop.x)
                        || (mapParam.viewBounds.leftBottom.y > bound.rightTop.y)
                        || (mapParam.viewBounds.rightTop.x < bound.leftBottom.x)
                        || (mapParam.viewBounds.rightTop.y < bound.leftBottom.y)) {
                    // 不相交
                } else {
                    // 相交，显示跟踪层
                    setTrackingLayer(mapParam);
                }
                // Reached only when no exception was thrown. After a failure the map is not
                // refreshed.
                superMap.refresh();
            } catch (Exception ex) {
                Logger.warning(Tool.getExceptionMsg(resource
                                .getMessage("MapContainer.setMapStatus.setMapStatus.exception"),
                        ex), LogType.FILE, this.logName);
            }
        }

    }

    /**
     * True when the map layer's dataset matches the request's dataset info by dataset name,
     * datasource alias and type name. A NETWORKPOINT request also matches a POINT dataset, because
     * network node layers are added as point datasets. A null request layer, or one without valid
     * dataset info, never matches.
     */
    private boolean isLayerMatchingObjectsLayer(Layer objectsLayer,
                                                com.torrerio.mapping.Layer smLayer) {
        boolean bReturn = false;
        if ((objectsLayer != null) && objectsLayer.isHavingValidDatasetInfo()) {
            // Names are compared with equals, so the match is case-sensitive.
            Dataset smDataset = smLayer.getDataset();
            SuperMapLayerSetting supermapLayerSetting = (SuperMapLayerSetting) objectsLayer
                    .getLayerSetting();
            // 校验数据集名称
            if ((smDataset != null)
                    && supermapLayerSetting.datasetInfo.datasetName
                    .equals(smDataset.getName())) {
                Datasource smDatasource = smDataset.getDatasource();
                // 校验数据源名称
                if ((smDatasource != null)
                        && supermapLayerSetting.datasetInfo.datasourceName
                        .equals(smDatasource.getAlias())) {
                    // Types are compared by enum name on the map side against the service type's
                    // name on the request side.
                    DatasetType smDatasetType = smDataset.getType();
                    com.torrerio.services.commontypes.DatasetType layerSettingDatasetType = supermapLayerSetting.datasetInfo.datasetType;
                    // 校验数据集类型
                    if ((smDatasetType != null)
                            && smDatasetType.name().equals(
                            layerSettingDatasetType.getName())) {
                        bReturn = true;
                    } else if ((layerSettingDatasetType != null)
                            && (layerSettingDatasetType
                            .equals(com.torrerio.services.commontypes.DatasetType.NETWORKPOINT))
                            && (smDatasetType.equals(DatasetType.POINT))) {
                        // 网络数据集的节点数据集按点数据集匹配
                        bReturn = true;
                    }

                }
            }

        }
        return bReturn;
    }

    /**
     * Converts a mapping theme into the service theme type by its ThemeType; an unsupported or
     * null type is logged and null is returned, as it is for a null input.
     */
    private com.torrerio.services.commontypes.Theme getTheme(Theme smTheme) {

        com.torrerio.services.commontypes.Theme theme = null;

        if (null != smTheme) {
            ThemeType themeType = smTheme.getType();
            if (null != themeType) {
                if (themeType.equals(ThemeType.LABEL)) {
                    theme = this.getThemeLabel((ThemeLabel) smTheme);
                } else if (themeType.equals(ThemeType.RANGE)) {
                    theme = this.getThemeRange((ThemeRange) smTheme);
                } else if (themeType.equals(ThemeType.UNIQUE)) {
                    theme = this.getThemeUnique((ThemeUnique) smTheme);
                } else if (themeType.equals(ThemeType.DOTDENSITY)) {
                    theme = this.getThemeDotDensity((ThemeDotDensity) smTheme);
                } else if (themeType.equals(ThemeType.GRADUATEDSYMBOL)) {
                    theme = this.getThemeGraduatedSymbol((ThemeGraduatedSymbol) smTheme);
                } else if (themeType.equals(ThemeType.GRAPH)) {
                    theme = this.getThemeGraph((ThemeGraph) smTheme);
                } else if (themeType.equals(ThemeType.GRIDRANGE)) {
                    theme = this.getThemeGridRange((ThemeGridRange) smTheme);
                } else if (themeType.equals(ThemeType.CUSTOM)) {
                    theme = this.getThemeCustom((ThemeCustom) smTheme);
                } else {
                    Logger.warning(resource.getMessage("MapContainer.getTheme1.notSupportType", smTheme.getType().name()), LogType.FILE, logName);
                }
            } else {
                Logger.warning(resource.getMessage("MapContainer.getTheme1.getTheme.getType.null"), LogType.FILE, logName);
            }
        }

        return theme;
    }

    /**
     * Builds a mapping theme from a service theme. Range, unique and grid range themes are first
     * generated with makeDefault when makeDefaultParam names a resolvable layer, and the client
     * settings are then copied on top. Returns null for a null theme or an unhandled type.
     */
    private Theme getTheme(com.torrerio.services.commontypes.Theme theme, JoinItems joinItems) throws Exception {

        Theme smTheme = null;

        if (null != theme) {
            com.torrerio.services.commontypes.ThemeType themeType = theme.themeType;
            if (com.torrerio.services.commontypes.ThemeType.LABEL.equals(themeType)) {
                smTheme = new ThemeLabel();
                this.setThemeLabel((com.torrerio.services.commontypes.ThemeLabel) theme, (ThemeLabel) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.RANGE.equals(themeType)) {
                com.torrerio.services.commontypes.ThemeRange cThemeRange = (com.torrerio.services.commontypes.ThemeRange) theme;
                if (null != cThemeRange.makeDefaultParam && null != cThemeRange.makeDefaultParam.layerName) {
                    // Only a name of the form "dataset@datasource" with exactly one "@" is
                    // resolved; anything else skips makeDefault and falls through to the
                    // placeholder ThemeRange built below.
                    String[] parts = cThemeRange.makeDefaultParam.layerName.split("@");
                    if (parts.length == 2) {
                        String datasetName = parts[0];
                        String datasourceName = parts[1];
                        Datasource datasource = this.superWorkspace.getDatasources().get(datasourceName);
                        if (datasource != null && datasource.getDatasets().contains(datasetName)) {
                            DatasetVector datasetVector = (DatasetVector) datasource.getDatasets().get(datasetName);
                            ColorGradientType colorGradientType = null;
                            if (null != cThemeRange.makeDefaultParam.colorGradientType) {
                                // The client enum is matched to the mapping enum through its
                                // value, so both enums must share the same values.
                                colorGradientType = (ColorGradientType) ColorGradientType.parse(ColorGradientType.class, cThemeRange.makeDefaultParam.colorGradientType.value());
                            } else {
                                colorGradientType = ColorGradientType.YELLOWRED;
                            }
                            RangeMode rangeMode = null;
                            if (null != cThemeRange.makeDefaultParam.rangeMode) {
                                rangeMode = (RangeMode) RangeMode.parse(RangeMode.class, cThemeRange.makeDefaultParam.rangeMode.value());
                            } else {
                                rangeMode = RangeMode.EQUALINTERVAL;
                            }
                            // Join items are passed only when given, so the non-join overload is
                            // used otherwise.
                            if (null != joinItems) {
                                smTheme = ThemeRange.makeDefault(datasetVector, cThemeRange.rangeExpression, rangeMode, cThemeRange.makeDefaultParam.rangeParameter, colorGradientType, joinItems);
                            } else {
                                smTheme = ThemeRange.makeDefault(datasetVector, cThemeRange.rangeExpression, rangeMode, cThemeRange.makeDefaultParam.rangeParameter, colorGradientType);
                            }
                        }
                    }
                }

                // Reached when makeDefault was not attempted or could not find the dataset, so the
                // range theme is never returned as null from this branch.
                if (null == smTheme) {
                    smTheme = new ThemeRange();
                    // Without a layer name the theme stays an empty ThemeRange; with one, a single
                    // item spanning 0 to 1 is added so the theme has at least one range to draw.
                    if (null != cThemeRange.makeDefaultParam && null != cThemeRange.makeDefaultParam.layerName) {
                        smTheme = new ThemeRange();
                        ((ThemeRange) smTheme).setRangeExpression(cThemeRange.rangeExpression);

                        ThemeRangeItem themeRangeItem = new ThemeRangeItem();
                        themeRangeItem.setStart(0);
                        themeRangeItem.setEnd(1);
                        GeoStyle geoStyle = new GeoStyle();

                        Colors colors;
                        if (null != cThemeRange.makeDefaultParam.colorGradientType) {
                            // One gradient step is enough because only the first color is used for
                            // the single placeholder item.
                            colors = Colors.makeGradient(1, (ColorGradientType) ColorGradientType.parse(ColorGradientType.class, cThemeRange.makeDefaultParam.colorGradientType.value()), false);
                        } else {
                            // Without a gradient type the placeholder item falls back to a single
                            // pure yellow fill.
                            colors = new Colors(new java.awt.Color[]{new java.awt.Color(255, 255, 0)});
                        }
                        // The layer name must be exactly "dataset@datasource"; a name with no "@"
                        // or more than one yields a length other than 2, and the fallback then
                        // keeps only the single placeholder item with no caption from data.
                        String[] parts = cThemeRange.makeDefaultParam.layerName.split("@");
                        if (parts.length == 2) {
                            String datasetName = parts[0];
                            String datasourceName = parts[1];
                            Datasource datasource = this.superWorkspace.getDatasources().get(datasourceName);
                            if (datasource != null && datasource.getDatasets().contains(datasetName)) {
                                // The layer is looked up by the full "dataset@datasource" name, so
                                // a map layer with that exact name must exist; the display filter
                                // set here changes what that layer shows, not only this theme.
                                com.torrerio.mapping.Layer layer = this.superMap.getLayers().get(cThemeRange.makeDefaultParam.layerName);
                                QueryParameter queryParameter = new QueryParameter();
                                if (null != joinItems) {
                                    queryParameter.setJoinItems(joinItems);
                                }
                                // Only the range expression field is requested, so the recordset
                                // below carries just the value used for the caption.
                                queryParameter.setResultFields(new String[]{cThemeRange.rangeExpression});
                                layer.setDisplayFilter(queryParameter);
                                DatasetVector datasetVector = (DatasetVector) datasource.getDatasets().get(datasetName);
                                Recordset recordset = datasetVector.query(queryParameter);
                                // The caption uses the value in the last record; with an empty
                                // result the read happens without a current record.
                                recordset.moveLast();
                                String value = recordset.getFieldValue(cThemeRange.rangeExpression + "") + "";
                                // Both ends of the caption show the same value, for example "12<=
                                // x <12", since this item only stands in for the real ranges.
                                themeRangeItem.setCaption(value + "<= x <" + value);
                                // The recordset is released right after its one value is read.
                                recordset.dispose();
                                // Line symbol 5 is set for every dataset type except LINE.
                                if (datasetVector.getType() != DatasetType.LINE) {
                                    geoStyle.setLineSymbolID(5);
                                }
                            }
                        }

                        geoStyle.setFillForeColor(colors.get(0));
                        themeRangeItem.setStyle(geoStyle);
                        ((ThemeRange) smTheme).addToTail(themeRangeItem);
                    }
                }

                // The client settings are applied after the default or placeholder theme is built,
                // so explicit items and fields from the client override what makeDefault produced.
                this.setThemeRange((com.torrerio.services.commontypes.ThemeRange) theme, (ThemeRange) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.UNIQUE.equals(themeType)) {
                com.torrerio.services.commontypes.ThemeUnique cThemeUnique = (com.torrerio.services.commontypes.ThemeUnique) theme;
                if (null != cThemeUnique.makeDefaultParam && null != cThemeUnique.makeDefaultParam.layerName) {
                    String[] parts = cThemeUnique.makeDefaultParam.layerName.split("@");
                    if (parts.length == 2) {
                        String datasetName = parts[0];
                        String datasourceName = parts[1];
                        Datasource datasource = this.superWorkspace.getDatasources().get(datasourceName);
                        if (datasource != null && datasource.getDatasets().contains(datasetName)) {
                            DatasetVector datasetVector = (DatasetVector) datasource.getDatasets().get(datasetName);
                            // Without a gradient type the unique theme defaults to
                            // GREENORANGEVIOLET, while range and grid range default to YELLOWRED.
                            if (null != cThemeUnique.makeDefaultParam.colorGradientType) {
                                ColorGradientType colorGradientType = (ColorGradientType) ColorGradientType.parse(ColorGradientType.class, cThemeUnique.makeDefaultParam.colorGradientType.value());
                                if (null != joinItems) {
                                    smTheme = ThemeUnique.makeDefault(datasetVector, cThemeUnique.uniqueExpression, colorGradientType, joinItems);
                                } else {
                                    smTheme = ThemeUnique.makeDefault(datasetVector, cThemeUnique.uniqueExpression, colorGradientType);

                                }
                            } else {
                                if (null != joinItems) {
                                    smTheme = ThemeUnique.makeDefault(datasetVector, cThemeUnique.uniqueExpression, ColorGradientType.GREENORANGEVIOLET, joinItems);
                                } else {
                                    smTheme = ThemeUnique.makeDefault(datasetVector, cThemeUnique.uniqueExpression, ColorGradientType.GREENORANGEVIOLET);
                                }
                            }
                        }
                    }
                }

                // An empty ThemeUnique is used when the layer name cannot be resolved, so
                // setThemeUnique always receives a non-null target.
                if (null == smTheme) {
                    smTheme = new ThemeUnique();
                }

                this.setThemeUnique((com.torrerio.services.commontypes.ThemeUnique) theme, (ThemeUnique) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.GRAPH.equals(themeType)) {
                smTheme = new ThemeGraph();
                this.setThemeGraph((com.torrerio.services.commontypes.ThemeGraph) theme, (ThemeGraph) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.DOTDENSITY.equals(themeType)) {
                smTheme = new ThemeDotDensity();
                this.setThemeDotDensity((com.torrerio.services.commontypes.ThemeDotDensity) theme, (ThemeDotDensity) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.GRADUATEDSYMBOL.equals(themeType)) {
                smTheme = new ThemeGraduatedSymbol();
                this.setThemeGraduatedSymbol((com.torrerio.services.commontypes.ThemeGraduatedSymbol) theme, (ThemeGraduatedSymbol) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.GRIDRANGE.equals(themeType)) {
                com.torrerio.services.commontypes.ThemeGridRange cThemeGridRange = (com.torrerio.services.commontypes.ThemeGridRange) theme;
                if (null != cThemeGridRange.makeDefaultParam && null != cThemeGridRange.makeDefaultParam.layerName) {
                    String[] parts = cThemeGridRange.makeDefaultParam.layerName.split("@");
                    if (parts.length == 2) {
                        String datasetName = parts[0];
                        String datasourceName = parts[1];
                        Datasource datasource = this.superWorkspace.getDatasources().get(datasourceName);
                        if (datasource != null && datasource.getDatasets().contains(datasetName)) {
                            // The dataset is cast to DatasetGrid with no type check, so the named
                            // dataset must be a grid for this branch to work.
                            DatasetGrid datasetGrid = (DatasetGrid) datasource.getDatasets().get(datasetName);

                            ColorGradientType colorGradientType = null;
                            if (null != cThemeGridRange.makeDefaultParam.colorGradientType) {
                                colorGradientType = (ColorGradientType) ColorGradientType.parse(ColorGradientType.class, cThemeGridRange.makeDefaultParam.colorGradientType.value());
                            } else {
                                colorGradientType = ColorGradientType.YELLOWRED;
                            }
                            RangeMode rangeMode = null;
                            if (null != cThemeGridRange.makeDefaultParam.rangeMode) {
                                rangeMode = (RangeMode) RangeMode.parse(RangeMode.class, cThemeGridRange.makeDefaultParam.rangeMode.value());
                            } else {
                                rangeMode = RangeMode.EQUALINTERVAL;
                            }

                            // Grid range defaults take no join items, unlike the vector range and
                            // unique branches.
                            smTheme = ThemeGridRange.makeDefault(datasetGrid, rangeMode, cThemeGridRange.makeDefaultParam.rangeParameter, colorGradientType);
                        }
                    }
                }
                // An empty ThemeGridRange is used when no default could be built, so the copy
                // below always has a target.
                if (null == smTheme) {
                    smTheme = new ThemeGridRange();
                }

                this.setThemeGridRange((com.torrerio.services.commontypes.ThemeGridRange) theme, (ThemeGridRange) smTheme);
            } else if (com.torrerio.services.commontypes.ThemeType.CUSTOM.equals(themeType)) {
                smTheme = new ThemeCustom();
                this.setThemeCustom((com.torrerio.services.commontypes.ThemeCustom) theme, (ThemeCustom) smTheme);
            }
        }

        return smTheme;
    }

    /**
     * Copies the client grid range settings into an existing mapping theme; a null target is
     * rejected with an exception.
     */
    private void setThemeGridRange(com.torrerio.services.commontypes.ThemeGridRange cThemeGridRange, ThemeGridRange smThemeGridRange) throws Exception {
        if (null == smThemeGridRange) {
            throw new Exception("smThemeRange发生异常:smThemeGridRange is null");
        }

        smThemeGridRange.setMemoryData(cThemeGridRange.memoryData);

        //复制子项
        if (cThemeGridRange.isHavingValidItems()) {
            int itemCount = cThemeGridRange.items.length;
            smThemeGridRange.clear();
            for (int i = 0; i < itemCount; i++) {
                ThemeGridRangeItem tempThemeItem = cThemeGridRange.items[i];
                // Null entries in the item array are skipped rather than treated as errors.
                if (null != tempThemeItem) {
                    com.torrerio.mapping.ThemeGridRangeItem smTempThemeItem = new com.torrerio.mapping.ThemeGridRangeItem();

                    if (null != tempThemeItem.caption && tempThemeItem.caption.length() > 0) {
                        smTempThemeItem.setCaption(tempThemeItem.caption);
                    }
                    smTempThemeItem.setVisible(tempThemeItem.visible);
                    smTempThemeItem.setStart(tempThemeItem.start);
                    smTempThemeItem.setEnd(tempThemeItem.end);
                    if (null != tempThemeItem.color) {
                        // Only red, green and blue are copied, so any alpha in the client color is
                        // dropped.
                        smTempThemeItem.setColor(new java.awt.Color(tempThemeItem.color.getRed(), tempThemeItem.color.getGreen(), tempThemeItem.color.getBlue()));
                    }

                    // A rejected item aborts the copy, leaving the theme with only the items added
                    // before it.
                    if (!smThemeGridRange.addToTail(smTempThemeItem)) {
                        throw new Exception("setThemeRange发生异常:smThemeRange.addToTail返回false");
                    }
                }
            }
        }
    }

    /**
     * Copies client settings into an existing mapping theme of the matching kind; a kind mismatch
     * is only logged, while a null on either side throws IllegalArgumentException.
     */
    private void setTheme(com.torrerio.services.commontypes.Theme cTheme, Theme smTheme) throws Exception {
        Theme tmpTheme = smTheme;
        if (null != cTheme && null != tmpTheme) {
            if (cTheme instanceof com.torrerio.services.commontypes.ThemeLabel && tmpTheme instanceof ThemeLabel) {
                this.setThemeLabel((com.torrerio.services.commontypes.ThemeLabel) cTheme, (ThemeLabel) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeRange && tmpTheme instanceof ThemeRange) {
                if (null == tmpTheme) {
                    tmpTheme = new ThemeRange();
                }
                this.setThemeRange((com.torrerio.services.commontypes.ThemeRange) cTheme, (ThemeRange) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeUnique && tmpTheme instanceof ThemeUnique) {
                if (null == tmpTheme) {
                    tmpTheme = new ThemeUnique();
                }
                this.setThemeUnique((com.torrerio.services.commontypes.ThemeUnique) cTheme, (ThemeUnique) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeGraph && tmpTheme instanceof ThemeGraph) {
                this.setThemeGraph((com.torrerio.services.commontypes.ThemeGraph) cTheme, (ThemeGraph) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeDotDensity && tmpTheme instanceof ThemeDotDensity) {
                this.setThemeDotDensity((com.torrerio.services.commontypes.ThemeDotDensity) cTheme, (ThemeDotDensity) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeGraduatedSymbol && tmpTheme instanceof ThemeGraduatedSymbol) {
                this.setThemeGraduatedSymbol((com.torrerio.services.commontypes.ThemeGraduatedSymbol) cTheme, (ThemeGraduatedSymbol) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeGridRange && tmpTheme instanceof ThemeGridRange) {
                if (null == tmpTheme) {
                    tmpTheme = new ThemeGridRange();
                }
                this.setThemeGridRange((com.torrerio.services.commontypes.ThemeGridRange) cTheme, (ThemeGridRange) tmpTheme);
            } else if (cTheme instanceof com.torrerio.services.commontypes.ThemeCustom && tmpTheme instanceof ThemeCustom) {
                if (null == tmpTheme) {
                    tmpTheme = new ThemeCustom();
                }
                this.setThemeCustom((com.torrerio.services.commontypes.ThemeCustom) cTheme, (ThemeCustom) tmpTheme);
            } else {
                Logger.warning(resource.getMessage("MapContainer.setTheme.fail"), LogType.FILE, logName);
            }
        } else {
            throw new IllegalArgumentException("setTheme发生异常：theme和smTheme至少有一个为null");
        }
    }

    /**
     * Copies client label settings into an existing mapping label theme. A null target throws, but
     * every failure inside, including an empty label expression, is caught and logged, so the
     * caller never sees it.
     */
    private void setThemeLabel(com.torrerio.services.commontypes.ThemeLabel cThemeLabel, ThemeLabel smLabel) throws Exception {
        if (null == smLabel) {
            throw new Exception("setThemeLabel发生异常:smThemeLabel is null");
        }

        if (null != cThemeLabel) {
            try {
            if (null != cThemeLabel.labelExpression && cThemeLabel.labelExpression.length() > 0) {
                smLabel.setLabelExpression(cThemeLabel.labelExpression);
                smLabel.setMemoryData(cThemeLabel.memoryData);
                //设置项和RangeExpression必须也大于0才可设置Item子项
                if (cThemeLabel.isHavingValidItems() && null != cThemeLabel.rangeExpression && cThemeLabel.rangeExpression.length() > 0) {
                    smLabel.setRangeExpression(cThemeLabel.rangeExpression);
                    ThemeLabelItem[] tempThemeLabelItemArray = cThemeLabel.items;
                    if (null != tempThemeLabelItemArray) {
                        int itemCount = tempThemeLabelItemArray.length;
                        if (itemCount > 0) {
                            // Existing items are cleared only once at least one client item is
                            // present.
                            smLabel.clear();
                            for (int i = 0; i < itemCount; i++) {
                                ThemeLabelItem tempThemeItem = tempThemeLabelItemArray[i];
                                if (null != tempThemeItem) {
                                    com.torrerio.mapping.ThemeLabelItem smTempThemeLabelItem = new com.torrerio.mapping.ThemeLabelItem();

                                    smTempThemeLabelItem.setVisible(tempThemeItem.visible);
                                    smTempThemeLabelItem.setStart(tempThemeItem.start);
                                    smTempThemeLabelItem.setEnd(tempThemeItem.end);
                                    if (null != tempThemeItem.caption) {
                                        smTempThemeLabelItem.setCaption(tempThemeItem.caption);
                                    }
                                    smTempThemeLabelItem.setStyle(this.getTextStyle(tempThemeItem.style));
                                    if (!smLabel.addToTail(smTempThemeLabelItem)) {
                                        throw new Exception("setThemeLabel发生异常:smThemeLabel.addToTail返回false");
                                    }

                                }
                            }
                        }
                    }

                }

                if (null != cThemeLabel.uniformStyle) {
                    smLabel.setUniformStyle(this.getTextStyle(cThemeLabel.uniformStyle));
                }

                if (null != cThemeLabel.backStyle) {
                    smLabel.setBackStyle(this.getGeoStyle(cThemeLabel.backStyle));
                }

                if (null != cThemeLabel.labelBackShape) {
                    // Enums are matched by name; a name that does not parse leaves the current
                    // back shape unchanged.
                    com.torrerio.data.Enum smLabelBackShape = LabelBackShape.parse(LabelBackShape.class, cThemeLabel.labelBackShape.getName());
                    if (null != smLabelBackShape) {
                        smLabel.setBackShape((LabelBackShape) smLabelBackShape);
                    }
                }

                smLabel.setAlongLine(cThemeLabel.isAlongLine);
                smLabel.setAngleFixed(cThemeLabel.isAngleFixed);
                smLabel.setFlowEnabled(cThemeLabel.isFlowEnabled);
                smLabel.setLabelRepeated(cThemeLabel.isLabelRepeated);
                smLabel.setLeaderLineDisplayed(cThemeLabel.isLeaderLineDisplayed);
                smLabel.setOverlapAvoided(cThemeLabel.isOverlapAvoided);

                // Zero or negative values leave the current repeat interval and maximum length
                // unchanged.
                if (cThemeLabel.labelRepeatInterval > 0) {
                    smLabel.setLabelRepeatInterval(cThemeLabel.labelRepeatInterval);
                }
                if (null != cThemeLabel.leaderLineStyle) {
                    smLabel.setLeaderLineStyle(this.getGeoStyle(cThemeLabel.leaderLineStyle));
                }
                if (cThemeLabel.maxLabelLength > 0) {
                    smLabel.setMaxLabelLength(cThemeLabel.maxLabelLength);
                }

                // Offsets are expressions given as strings; empty ones leave the current offsets
                // unchanged.
                if (null != cThemeLabel.offsetX && cThemeLabel.offsetX.length() > 0) {
                    smLabel.setOffsetX(cThemeLabel.offsetX);
                }
                if (null != cThemeLabel.offsetY && cThemeLabel.offsetY.length() > 0) {
                    smLabel.setOffsetY(cThemeLabel.offsetY);
                }

                // Precision and fixed offset are always copied, so client defaults overwrite
                // whatever the theme held.
                smLabel.setNumericPrecision(cThemeLabel.numericPrecision);
                smLabel.setOffsetFixed(cThemeLabel.offsetFixed);

                if (null != cThemeLabel.overLengthLabelMode) {
                    com.torrerio.data.Enum smOverLengthLabelMode = OverLengthLabelMode.parse(OverLengthLabelMode.class, cThemeLabel.overLengthLabelMode.getName());
                    if (null != smOverLengthLabelMode) {
                        smLabel.setOverLengthMode((OverLengthLabelMode) smOverLengthLabelMode);
                    }
                }

            } else {
                // An empty label expression is raised here and then caught below, so it ends up
                // only as a logged warning.
                throw new Exception("setThemeLabel发生异常：themeLabel.labelExpression为空");
            }
            } catch (Exception e) {
                Logger.warning(Tool.getExceptionMsg(resource.getMessage("MapContainer.setThemeLabel.exception"), e), LogType.FILE, logName);
            }
        }
    }

// Converts theme objects between the mapping and commontypes forms, in both directions.
// Members used here but declared elsewhere in the class:
//   private GeoStyle getGeoStyle(Style style)
//   private Style getStyle(GeoStyle style)
//   private com.torrerio.services.commontypes.TextStyle getTextStyle(TextStyle style)
//   private TextStyle getTextStyle(com.torrerio.services.commontypes.TextStyle style)
//   private GeoStyle getGeoStyle(ServerConfigInfo.PointStyleInfo info)
//   private GeoStyle getGeoStyle(ServerConfigInfo.LineStyleInfo info)
//   private GeoStyle getGeoStyle(ServerConfigInfo.RegionStyleInfo info)

	/**
	 * Builds the commontypes label theme from the mapping one, or returns null for null input.
	 * Items whose getItem returns null leave null slots in the array. When the count is zero,
	 * items is never assigned.
	 */
	private com.torrerio.services.commontypes.ThemeLabel getThemeLabel(
			com.torrerio.mapping.ThemeLabel smThemeLabel) {
		com.torrerio.services.commontypes.ThemeLabel themeLabel = null;
		if (smThemeLabel != null) {
			themeLabel = new com.torrerio.services.commontypes.ThemeLabel();
			if (smThemeLabel.getBackStyle() != null) {
				themeLabel.backStyle = getStyle(smThemeLabel.getBackStyle());
			}
			LabelBackShape smLabelBackShape = smThemeLabel.getBackShape();
			if (smLabelBackShape != null) {
                // Enums are matched across the two type systems by constant name. If parse finds
                // no match, labelBackShape is left at its default and no error is raised.
                com.torrerio.services.commontypes.Enum smLabelBackShapeEnum = com.torrerio.services.commontypes.LabelBackShape
                        .parse(com.torrerio.services.commontypes.LabelBackShape.class, smLabelBackShape.name());
				if (smLabelBackShapeEnum != null) {
					themeLabel.labelBackShape = (com.torrerio.services.commontypes.LabelBackShape) smLabelBackShapeEnum;
				}
			}
			themeLabel.isAlongLine = smThemeLabel.isAlongLine();
			themeLabel.isAngleFixed = smThemeLabel.isAngleFixed();
			themeLabel.isFlowEnabled = smThemeLabel.isFlowEnabled();
			themeLabel.isLabelRepeated = smThemeLabel.isLabelRepeated();
			themeLabel.isLeaderLineDisplayed = smThemeLabel.isLeaderLineDisplayed();
			themeLabel.isOverlapAvoided = smThemeLabel.isOverlapAvoided();
			String smThemeLabelStr = smThemeLabel.getLabelExpression();
			// An empty expression is not copied, so labelExpression keeps its default rather than
			// becoming "".
			if (smThemeLabelStr != null && smThemeLabelStr.length() > 0) {
				themeLabel.labelExpression = smThemeLabel.getLabelExpression();
			}
			themeLabel.memoryData = smThemeLabel.getMemoryData();
			themeLabel.labelRepeatInterval = smThemeLabel.getLabelRepeatInterval();
			themeLabel.leaderLineStyle = getStyle(smThemeLabel.getLeaderLineStyle());
			themeLabel.maxLabelLength = smThemeLabel.getMaxLabelLength();
			themeLabel.offsetX = smThemeLabel.getOffsetX();
			themeLabel.offsetY = smThemeLabel.getOffsetY();
			themeLabel.numericPrecision = smThemeLabel.getNumericPrecision();
			themeLabel.offsetFixed = smThemeLabel.isOffsetFixed();
			OverLengthLabelMode smOverLengthLabelMode = smThemeLabel.getOverLengthMode();
			if (smOverLengthLabelMode != null) {
                // Same name-based enum match as the back shape; an unmatched name leaves
                // overLengthLabelMode unset.
                com.torrerio.services.commontypes.Enum smOverLengthLabelModeEnum = com.torrerio.services.commontypes.OverLengthLabelMode
                        .parse(com.torrerio.services.commontypes.OverLengthLabelMode.class, smOverLengthLabelMode.name());
				if (smOverLengthLabelModeEnum != null) {
					themeLabel.overLengthLabelMode = (com.torrerio.services.commontypes.OverLengthLabelMode) smOverLengthLabelModeEnum;
				}
			}
			themeLabel.rangeExpression = smThemeLabel.getRangeExpression();
			themeLabel.uniformStyle = getTextStyle(smThemeLabel.getUniformStyle());

			com.torrerio.services.commontypes.ThemeLabelItem[] items = null;
			int labelCount = smThemeLabel.getCount();
			if (labelCount > 0) {
				items = new com.torrerio.services.commontypes.ThemeLabelItem[labelCount];
				// Output index i equals source index i, so any null entries stay in place instead
				// of being compacted.
				for (int i = 0; i < labelCount; i++) {
					com.torrerio.mapping.ThemeLabelItem smThemeLabelItem = smThemeLabel.getItem(i);
					if (smThemeLabelItem != null) {
						com.torrerio.services.commontypes.ThemeLabelItem ThemeLabelItem = new com.torrerio.services.commontypes.ThemeLabelItem();
						ThemeLabelItem.caption = smThemeLabelItem.getCaption();
						ThemeLabelItem.style = getTextStyle(smThemeLabelItem.getStyle());
						ThemeLabelItem.start = smThemeLabelItem.getStart();
						ThemeLabelItem.end = smThemeLabelItem.getEnd();
						items[i] = ThemeLabelItem;
					}
				}
				themeLabel.items = items;
			}
		}
		return themeLabel;
	}

	/**
	 * Writes themeRange into the existing smThemeRange. A null target throws; a null source does
	 * nothing. The expression is checked before anything is written, so an empty expression leaves
	 * the target untouched.
	 */
	private void setThemeRange(
			com.torrerio.services.commontypes.ThemeRange themeRange,
			com.torrerio.mapping.ThemeRange smThemeRange) throws Exception {
		if (smThemeRange == null) {
			throw new Exception("smThemeRange发生异常:smThemeRange is null");
		}
		if (themeRange != null) {
			String rangeExpression = themeRange.rangeExpression;
			if (rangeExpression == null || rangeExpression.length() <= 0) {
				throw new Exception("smThemeRange发生异常:themeRange.rangeExpression为空");
			}
			smThemeRange.setRangeExpression(themeRange.rangeExpression);
			smThemeRange.setMemoryData(themeRange.memoryData);
			// The old items are cleared only when the source has valid items. Otherwise the target
			// keeps its previous items, while its expression and memory data are already replaced.
			if (themeRange.isHavingValidItems()) {
				int uniqueCount = themeRange.items.length;
				// Once cleared, a later addToTail failure throws with only the earlier items
				// added. The target is then left partly filled, not restored.
				smThemeRange.clear();
				for (int i = 0; i < uniqueCount; i++) {
					com.torrerio.services.commontypes.ThemeRangeItem themeRangeItem = themeRange.items[i];
					if (themeRangeItem != null) {
						com.torrerio.mapping.ThemeRangeItem smThemeRangeItem = new com.torrerio.mapping.ThemeRangeItem();
						// An empty caption is not set, so the new item keeps its own default
						// caption.
						if (themeRangeItem.caption != null
								&& themeRangeItem.caption.length() > 0) {
							smThemeRangeItem.setCaption(themeRangeItem.caption);
						}
						if (themeRangeItem.style != null) {
							smThemeRangeItem.setStyle(getGeoStyle(themeRangeItem.style));
						}
						smThemeRangeItem.setVisible(themeRangeItem.visible);
						smThemeRangeItem.setStart(themeRangeItem.start);
						smThemeRangeItem.setEnd(themeRangeItem.end);
						if (!smThemeRange.addToTail(smThemeRangeItem)) {
							throw new Exception("setThemeRange发生异常:smThemeRange.addToTail返回false");
						}
					} else {
						// Null source items are skipped, so the target can end up with fewer items
						// than items.length.
						continue;
					}
				}

			}
		}
	}

	/**
	 * Unlike getThemeLabel, items is always assigned: a zero count gives an empty array, not null.
	 * Null items from getItem leave null slots at the same index.
	 */
	private com.torrerio.services.commontypes.ThemeRange getThemeRange(com.torrerio.mapping.ThemeRange smThemeRange) {
		com.torrerio.services.commontypes.ThemeRange themeRange = null;
		if (smThemeRange != null) {
			themeRange = new com.torrerio.services.commontypes.ThemeRange();
			themeRange.rangeExpression = smThemeRange.getRangeExpression();
			themeRange.memoryData = smThemeRange.getMemoryData();
			int count = smThemeRange.getCount();
			com.torrerio.services.commontypes.ThemeRangeItem[] themeRangeItems = new com.torrerio.services.commontypes.ThemeRangeItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeRangeItem smThemeRangeItem = smThemeRange.getItem(i);
				if (smThemeRangeItem != null) {
					com.torrerio.services.commontypes.ThemeRangeItem themeRangeItem = new com.torrerio.services.commontypes.ThemeRangeItem();
					themeRangeItem.caption = smThemeRangeItem.getCaption();
					themeRangeItem.visible = smThemeRangeItem.isVisible();
					themeRangeItem.start = smThemeRangeItem.getStart();
					themeRangeItem.end = smThemeRangeItem.getEnd();
					themeRangeItem.style = getStyle(smThemeRangeItem.getStyle());
					themeRangeItems[i] = themeRangeItem;
				}
			}
			themeRange.items = themeRangeItems;
		}

		return themeRange;
	}

	/**
	 * Same shape as getThemeRange: the array length equals getCount, and slots for null items stay
	 * null.
	 */
	private com.torrerio.services.commontypes.ThemeGridRange getThemeGridRange(
			com.torrerio.mapping.ThemeGridRange smThemeGridRange) {
		com.torrerio.services.commontypes.ThemeGridRange themeGridRange = null;
		if (smThemeGridRange != null) {
			themeGridRange = new com.torrerio.services.commontypes.ThemeGridRange();
			themeGridRange.memoryData = smThemeGridRange.getMemoryData();
			int count = smThemeGridRange.getCount();
			ThemeGridRangeItem[] themeGridRangeItems = new ThemeGridRangeItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeGridRangeItem smThemeGridRangeItem = smThemeGridRange.getItem(i);
				if (smThemeGridRangeItem != null) {
					ThemeGridRangeItem themeGridRangeItem = new ThemeGridRangeItem();
					themeGridRangeItem.caption = smThemeGridRangeItem.getCaption();
					// Only red, green and blue are copied, so any alpha in the source colour is
					// lost. getColor is called three times and must not return null.
					themeGridRangeItem.color = new Color(
							smThemeGridRangeItem.getColor().getRed(),
							smThemeGridRangeItem.getColor().getGreen(),
							smThemeGridRangeItem.getColor().getBlue());
					themeGridRangeItem.start = smThemeGridRangeItem.getStart();
					themeGridRangeItem.end = smThemeGridRangeItem.getEnd();
					themeGridRangeItem.visible = smThemeGridRangeItem.isVisible();
					themeGridRangeItems[i] = themeGridRangeItem;
				}
			}
			themeGridRange.items = themeGridRangeItems;
		}
		return themeGridRange;
	}

	/**
	 * Copies each expression field across. The fill fore-colour expression goes to
	 * forceColorExpression, which setThemeCustom reads back, so the pair round-trips.
	 */
	private com.torrerio.services.commontypes.ThemeCustom getThemeCustom(ThemeCustom smThemeCustom) {
		com.torrerio.services.commontypes.ThemeCustom themeCustom = null;
		if (smThemeCustom != null) {
			themeCustom = new com.torrerio.services.commontypes.ThemeCustom();
			themeCustom.backColorExpression = smThemeCustom.getFillBackColorExpression();
			themeCustom.forceColorExpression = smThemeCustom.getFillForeColorExpression();
			themeCustom.gradientAngleExpression = smThemeCustom.getFillGradientAngleExpression();
			themeCustom.gradientModeExpression = smThemeCustom.getFillGradientModeExpression();
			themeCustom.gradientOffsetXExpression = smThemeCustom.getFillGradientOffsetXExpression();
			themeCustom.gradientOffsetYExpression = smThemeCustom.getFillGradientOffsetYExpression();
			themeCustom.lineColorExpression = smThemeCustom.getLineColorExpression();
			themeCustom.lineSymbolIDExpression = smThemeCustom.getLineSymbolIDExpression();
			themeCustom.lineWidthExpression = smThemeCustom.getLineWidthExpression();
			themeCustom.markerAngleExpression = smThemeCustom.getMarkerAngleExpression();
			themeCustom.markerSizeExpression = smThemeCustom.getMarkerSizeExpression();
			themeCustom.markerSymbolIDExpression = smThemeCustom.getMarkerSymbolIDExpression();
			themeCustom.memoryData = smThemeCustom.getMemoryData();
			themeCustom.opaqueRateExpression = smThemeCustom.getFillOpaqueRateExpression();
			themeCustom.symbolIDExpression = smThemeCustom.getFillSymbolIDExpression();
		}
		return themeCustom;
	}

	/**
	 * A null target throws; a null source is a no-op. Every expression is written as is, including
	 * nulls, with no empty check.
	 */
	private void setThemeCustom(com.torrerio.services.commontypes.ThemeCustom themeCustom,
            ThemeCustom smThemeCustom) throws Exception {
		if (smThemeCustom == null) {
			throw new Exception("setThemeCustom发生异常:themeCustom is null");
		}
		if (themeCustom != null) {
			smThemeCustom.setFillBackColorExpression(themeCustom.backColorExpression);
			smThemeCustom.setFillForeColorExpression(themeCustom.forceColorExpression);
			smThemeCustom.setFillGradientAngleExpression(themeCustom.gradientAngleExpression);
			smThemeCustom.setFillGradientModeExpression(themeCustom.gradientModeExpression);
			smThemeCustom.setFillGradientOffsetXExpression(themeCustom.gradientOffsetXExpression);
			smThemeCustom.setFillGradientOffsetYExpression(themeCustom.gradientOffsetYExpression);
			smThemeCustom.setFillOpaqueRateExpression(themeCustom.opaqueRateExpression);
			smThemeCustom.setFillSymbolIDExpression(themeCustom.symbolIDExpression);
			smThemeCustom.setLineColorExpression(themeCustom.lineColorExpression);
			smThemeCustom.setLineSymbolIDExpression(themeCustom.lineSymbolIDExpression);
			smThemeCustom.setLineWidthExpression(themeCustom.lineWidthExpression);
			smThemeCustom.setMarkerAngleExpression(themeCustom.markerAngleExpression);
			smThemeCustom.setMarkerSizeExpression(themeCustom.markerSizeExpression);
			smThemeCustom.setMarkerSymbolIDExpression(themeCustom.markerSymbolIDExpression);
			smThemeCustom.setMemoryData(themeCustom.memoryData);
		}
	}

	/**
	 * Same contract as setThemeRange. The unique expression is validated before any write.
	 */
	private void setThemeUnique(com.torrerio.services.commontypes.ThemeUnique themeUnique,
            com.torrerio.mapping.ThemeUnique smThemeUnique) throws Exception {
		if (smThemeUnique == null) {
			throw new Exception("setThemeUnique发生异常:smThemeUnique is null");
		}
		if (themeUnique != null) {
			String rangeExpression = themeUnique.uniqueExpression;
			if (rangeExpression == null || rangeExpression.length() <= 0) {
				throw new Exception("setThemeUnique发生异常:themeUnique.expression为空");
			}
			smThemeUnique.setUniqueExpression(rangeExpression);
			smThemeUnique.setMemoryData(themeUnique.memoryData);
			// Unlike the item styles below, defaultStyle is converted without a null check, so a
			// null default style is passed straight to getGeoStyle.
			smThemeUnique.setDefaultStyle(getGeoStyle(themeUnique.defaultStyle));
			if (themeUnique.isHavingValidItems()) {
				int uniqueCount = themeUnique.items.length;
				// The old items are cleared only when valid items exist. An add failure part-way
				// leaves the target with only the items added so far.
				smThemeUnique.clear();
				for (int i = 0; i < uniqueCount; i++) {
					com.torrerio.services.commontypes.ThemeUniqueItem themeUniqueItem = themeUnique.items[i];
					if (themeUniqueItem != null) {
						com.torrerio.mapping.ThemeUniqueItem smThemeUniqueItem = new com.torrerio.mapping.ThemeUniqueItem();
						if (themeUniqueItem.caption != null && themeUniqueItem.caption.length() > 0) {
							smThemeUniqueItem.setCaption(themeUniqueItem.caption);
						}
						if (themeUniqueItem.style != null) {
							smThemeUniqueItem.setStyle(getGeoStyle(themeUniqueItem.style));
						}
						smThemeUniqueItem.setVisible(themeUniqueItem.visible);
						// A null unique value is not set, so the item keeps its own default value.
						if (themeUniqueItem.unique != null) {
							smThemeUniqueItem.setUnique(themeUniqueItem.unique);
						}
						// add signals failure with -1 instead of a boolean, unlike addToTail in
						// setThemeRange.
						if (smThemeUnique.add(smThemeUniqueItem) == -1) {
							throw new Exception("setThemeUnique发生异常:smThemeUnique添加smThemeUniqueItem失败");
						}
					} else {
						continue;
					}
				}

			}
		}
	}

	/**
	 * The result array length equals getCount; null source items leave null slots. A zero count
	 * gives an empty array.
	 */
	private com.torrerio.services.commontypes.ThemeUnique getThemeUnique(ThemeUnique smThemeUniqueParam) {
		com.torrerio.services.commontypes.ThemeUnique smThemeUniqueResult = null;
		if (smThemeUniqueParam != null) {
			smThemeUniqueResult = new com.torrerio.services.commontypes.ThemeUnique();
			smThemeUniqueResult.uniqueExpression = smThemeUniqueParam.getUniqueExpression();
			smThemeUniqueResult.memoryData = smThemeUniqueParam.getMemoryData();
			smThemeUniqueResult.defaultStyle = getStyle(smThemeUniqueParam.getDefaultStyle());
			int count = smThemeUniqueParam.getCount();
			ThemeUniqueItem[] uniqueItems = new ThemeUniqueItem[count];
			for (int i = 0; i < count; i++) {
				com.torrerio.mapping.ThemeUniqueItem smUniqueItem = smThemeUniqueParam.getItem(i);
				if (smUniqueItem != null) {
					ThemeUniqueItem uniqueItem = new ThemeUniqueItem();
					uniqueItem.caption = smUniqueItem.getCaption();
					uniqueItem.visible = smUniqueItem.isVisible();
					uniqueItem.unique = smUniqueItem.getUnique();
					uniqueItem.style = getStyle(smUniqueItem.getStyle());
					uniqueItems[i] = uniqueItem;
				}
			}
			smThemeUniqueResult.items = uniqueItems;
		}
		return smThemeUniqueResult;
	}

	private void setThemeDotDensity(com.torrerio.services.commontypes.ThemeDotDensity themeDotDensity,
            ThemeDotDensity smThemeDotDensity) throws Exception {
		if (smThemeDotDensity == null) {
			throw new Exception("setThemeDotDensity发生异常:smThemeDotDensity is null");
		}
		if (themeDotDensity != null) {
			String dotExpression = themeDotDensity.dotExpression;
			// memoryData is written before the expression check. An empty dotExpression therefore
			// throws after the target's memory data has already changed.
			smThemeDotDensity.setMemoryData(themeDotDensity.memoryData);
			if (dotExpression == null || dotExpression.length() <= 0) {
				throw new Exception("setThemeDotDensity发生异常:themeDotDensity.dotExpression为空");
			}
			smThemeDotDensity.setDotExpression(dotExpression);
			// value is passed through with no range check.
			smThemeDotDensity.setValue(themeDotDensity.value);
			smThemeDotDensity.setStyle(getGeoStyle(themeDotDensity.style));
		}
	}

	private com.torrerio.services.commontypes.ThemeDotDensity getThemeDotDensity(
			com.torrerio.mapping.ThemeDotDensity smThemeDotDensity) {
		com.torrerio.services.commontypes.ThemeDotDensity themeDotDensity = null;
		if (smThemeDotDensity != null) {
			 themeDotDensity = new  com.torrerio.services
					.commontypes.ThemeDotDensity();
			 themeDotDensity.dotExpression = smThemeDotDensity.getDotExpression();
			 themeDotDensity.memoryData = smThemeDotDensity.getMemoryData();
			 themeDotDensity.value = smThemeDotDensity.getValue();
			 themeDotDensity.style = getStyle(smThemeDotDensity.getStyle());
		}
		return themeDotDensity;
	}

	/**
	 * Writes the graduated symbol settings onto the existing target. A null target throws; a null
	 * source does nothing. The expression is checked before any write.
	 */
	private void setThemeGraduatedSymbol(com.torrerio.services.commontypes.ThemeGraduatedSymbol themeGraduatedSymbol,
            com.torrerio.mapping.ThemeGraduatedSymbol smThemeGraduatedSymbol) throws Exception {
		if (smThemeGraduatedSymbol == null) {
			throw new Exception("setThemeGraduatedSymbol发生异常:smThemeGraduatedSymbol is null");
		}
		if (themeGraduatedSymbol != null) {
			String expression = themeGraduatedSymbol.expression;
			if (expression == null || expression.length() <= 0) {
				throw new Exception(
						"setThemeGraduatedSymbol发生异常:themeGraduatedSymbol.expression为空");
			}
			smThemeGraduatedSymbol.setExpression(expression);
			smThemeGraduatedSymbol.setMemoryData(themeGraduatedSymbol.memoryData);

			smThemeGraduatedSymbol.setFlowEnabled(themeGraduatedSymbol.isFlowEnabled);
			smThemeGraduatedSymbol.setLeaderLineDisplayed(themeGraduatedSymbol.isLeaderLineDisplayed);
			smThemeGraduatedSymbol.setNegativeDisplayed(themeGraduatedSymbol.isNegativeDisplayed);
			smThemeGraduatedSymbol.setZeroDisplayed(themeGraduatedSymbol.isZeroDisplayed);

			// Each style is applied only when non-null, so a null style keeps the target's current
			// one rather than clearing it.
			if (themeGraduatedSymbol.leaderLineStyle != null) {
				smThemeGraduatedSymbol.setLeaderLineStyle(getGeoStyle(themeGraduatedSymbol.leaderLineStyle));
			}
			if (themeGraduatedSymbol.negativeStyle != null) {
				smThemeGraduatedSymbol.setNegativeStyle(getGeoStyle(themeGraduatedSymbol.negativeStyle));
			}

			smThemeGraduatedSymbol.setOffsetX(themeGraduatedSymbol.offsetX);
			smThemeGraduatedSymbol.setOffsetY(themeGraduatedSymbol.offsetY);
			if (themeGraduatedSymbol.positiveStyle != null) {
				smThemeGraduatedSymbol.setPositiveStyle(getGeoStyle(themeGraduatedSymbol.positiveStyle));
			}

			// The mode is matched by name across the two enum types. If no constant matches, the
			// target's mode is left unchanged.
			if (themeGraduatedSymbol.graduatedMode != null) {
				com.torrerio.data.Enum smGraduatedModeEnum = GraduatedMode.parse(GraduatedMode.class, themeGraduatedSymbol.graduatedMode.getName());
				if (smGraduatedModeEnum != null) {
					smThemeGraduatedSymbol.setGraduatedMode((GraduatedMode) smGraduatedModeEnum);
				}
			}

			if (themeGraduatedSymbol.zeroStyle != null) {
				smThemeGraduatedSymbol.setZeroStyle(getGeoStyle(themeGraduatedSymbol.zeroStyle));
			}

			// Only a positive baseValue is applied. Zero or a negative value keeps the target's
			// current base value, so a round trip can't set it to 0.
			if (themeGraduatedSymbol.baseValue > 0) {
				smThemeGraduatedSymbol.setBaseValue(themeGraduatedSymbol.baseValue);
			}
		}
	}

	/**
	 * Reads everything back, including baseValue even when it is not positive.
	 * setThemeGraduatedSymbol would skip such a value on the way back.
	 */
	private com.torrerio.services.commontypes.ThemeGraduatedSymbol getThemeGraduatedSymbol(
			com.torrerio.mapping.ThemeGraduatedSymbol smThemeGraduatedSymbol
	) {
		com.torrerio.services.commontypes.ThemeGraduatedSymbol themeGraduatedSymbol = null;
		if (smThemeGraduatedSymbol != null) {
			themeGraduatedSymbol = new com.torrerio.services.commontypes.ThemeGraduatedSymbol();
			themeGraduatedSymbol.expression = smThemeGraduatedSymbol.getExpression();
			themeGraduatedSymbol.memoryData = smThemeGraduatedSymbol.getMemoryData();
			themeGraduatedSymbol.baseValue = smThemeGraduatedSymbol.getBaseValue();
			themeGraduatedSymbol.offsetX = smThemeGraduatedSymbol.getOffsetX();
			themeGraduatedSymbol.offsetY = smThemeGraduatedSymbol.getOffsetY();
			themeGraduatedSymbol.isFlowEnabled = smThemeGraduatedSymbol.isFlowEnabled();
			themeGraduatedSymbol.isLeaderLineDisplayed = smThemeGraduatedSymbol.isLeaderLineDisplayed();
			themeGraduatedSymbol.isNegativeDisplayed = smThemeGraduatedSymbol.isNegativeDisplayed();
			themeGraduatedSymbol.isZeroDisplayed = smThemeGraduatedSymbol.isZeroDisplayed();
			themeGraduatedSymbol.positiveStyle = getStyle(smThemeGraduatedSymbol.getPositiveStyle());

			// Name-based mapping into the commontypes enum; an unmatched name leaves graduatedMode
			// null.
			com.torrerio.mapping.GraduatedMode smGraduatedMode = smThemeGraduatedSymbol.getGraduatedMode();
			if (smGraduatedMode != null) {
				com.torrerio.services.commontypes.Enum e = com.torrerio.services.commontypes.GraduatedMode.parse(com.torrerio.services.commontypes.GraduatedMode.class, smGraduatedMode.name());
				if (e != null) {
					themeGraduatedSymbol.graduatedMode = (com.torrerio.services.commontypes.GraduatedMode)e;
				}
			}

			// Styles are read unconditionally here, whereas the setter skips nulls. Whatever
			// getStyle returns for a null style is stored as is.
			themeGraduatedSymbol.leaderLineStyle = getStyle(smThemeGraduatedSymbol.getLeaderLineStyle());
			themeGraduatedSymbol.negativeStyle = getStyle(smThemeGraduatedSymbol.getNegativeStyle());
			themeGraduatedSymbol.zeroStyle = getStyle(smThemeGraduatedSymbol.getZeroStyle());
		}

		return themeGraduatedSymbol;
	}

/**
 * @brief MapContainer封装了SuperMap组件的Map类，是进行地图操作的实际实体。
 */
	
	/** 
	 * @brief 
	 * 获取MapContainer的Map实例
	 */
	
	
	
	
	/**
	 * Copies a service-side graph theme onto a component ThemeGraph. A null target throws, and a
	 * null source leaves the target unchanged. Memory keys are applied whenever present, but items
	 * and every other property are applied only when the source has valid items.
	 */
	private void setThemeGraph(com.torrerio.services.commontypes.ThemeGraph themeGraph, ThemeGraph smThemeGraph) throws Exception{
		if (smThemeGraph == null) {
			throw new Exception("setThemeGraph发生异常:smThemeGraph is null");
		} else if (themeGraph == null) {
			return;
		}
		if (themeGraph.memoryKeys != null && themeGraph.memoryKeys.length > 0) {
			smThemeGraph.setMemoryKeys(themeGraph.memoryKeys);
		}
		
		if (themeGraph.isHavingValidItems()) {
			int length = themeGraph.items.length;
			// Existing items are cleared first, so the target ends with exactly the non-null
			// source items, in source order.
			smThemeGraph.clear();
			for(int i = 0; i < length; i++){
				
				ThemeGraphItem item = themeGraph.items[i];
				if (item != null) {
					com.torrerio.mapping.ThemeGraphItem smItem = new com.torrerio.mapping.ThemeGraphItem();
					String caption = item.caption;
					if (caption != null) {
						smItem.setCaption(caption);
					}
					String graphExpression = item.graphExpression;
					if (graphExpression != null) {
						smItem.setGraphExpression(graphExpression);
					}
					if (item.memoryDoubleValues != null) {
						smItem.setMemoryDoubleValues(item.memoryDoubleValues);
					}
					
					com.torrerio.services.commontypes.ThemeRange rangeSetting = item.rangeSetting;
					if (rangeSetting != null) {
						ThemeRange range = new ThemeRange();
						this.setThemeRange(rangeSetting, range);
						smItem.setRangeSetting(range);
					}
					if (item.uniformStyle != null) {
						smItem.setUniformStyle(getGeoStyle(item.uniformStyle));
					}
					// add returns -1 on failure; this aborts the copy partway, leaving the items
					// added so far in place.
					int itemIndex = smThemeGraph.add(smItem);
					if (itemIndex == -1) {
						throw new Exception("setThemeGraph发生异常:smThemeGraph.add(smItem)返回-1");
					}					
				}
				
			}
			
			smThemeGraph.setOffsetX(themeGraph.offsetX);
			smThemeGraph.setOffsetY(themeGraph.offsetY);
			
			Color axesColor = themeGraph.axesColor;
			if (axesColor != null) {
				smThemeGraph.setAxesColor(Color.servicesColorToSysColor(axesColor));
			}
			
			if (themeGraph.axesTextStyle != null) {
				smThemeGraph.setAxesTextStyle(getTextStyle(themeGraph.axesTextStyle));
			}
			double barWidth = themeGraph.barWidth;
			// Zero or negative widths and sizes are treated as unset, and the target keeps its
			// current value.
			if (barWidth > 0) {
				smThemeGraph.setBarWidth(barWidth);
			}
			if (themeGraph.graduatedMode != null) {
				// Enums are mapped between the two type families by their numeric value. If the
				// value has no counterpart, parse returns null and the setting is left as it was.
				com.torrerio.data.Enum graduatedMode = GraduatedMode.parse(GraduatedMode.class, themeGraph.graduatedMode.value());
				if (graduatedMode != null) {
					smThemeGraph.setGraduatedMode((GraduatedMode)graduatedMode);					
				}
			}
			
			// A graph text style without a color gets black before conversion. This writes into
			// the caller's object.
			if (themeGraph.graphTextStyle != null && themeGraph.graphTextStyle.color == null) {
				themeGraph.graphTextStyle.color = new Color(0, 0, 0);
			}
			// Called even when graphTextStyle is null, so the null case is passed through to
			// getTextStyle.
			smThemeGraph.setGraphTextStyle(this.getTextStyle(themeGraph.graphTextStyle));
			
			if (themeGraph.graphTextFormat != null) {
				com.torrerio.data.Enum graphTextFormat = ThemeGraphTextFormat.parse(ThemeGraphTextFormat.class, themeGraph.graphTextFormat.value());
				if (graphTextFormat != null) {
					smThemeGraph.setGraphTextFormat((ThemeGraphTextFormat)graphTextFormat);					
				}
			}
			if (themeGraph.graphType != null) {
				com.torrerio.data.Enum graphType = ThemeGraphType.parse(ThemeGraphType.class, themeGraph.graphType.value());
				if (graphType != null) {
					smThemeGraph.setGraphType((ThemeGraphType)graphType);					
				}
			}
			
			smThemeGraph.setAxesDisplayed(themeGraph.isAxesDisplayed);
			smThemeGraph.setAxesGridDisplayed(themeGraph.isAxesGridDisplayed);
			smThemeGraph.setAxesTextDisplayed(themeGraph.isAxesTextDisplayed);
			smThemeGraph.setFlowEnabled(themeGraph.isFlowEnabled);
			smThemeGraph.setGraphTextDisplayed(themeGraph.isGraphTextDisplayed);
			smThemeGraph.setLeaderLineDisplayed(themeGraph.isLeaderLineDisplayed);
			smThemeGraph.setNegativeDisplayed(themeGraph.isNegativeDisplayed);
			
			if (themeGraph.leaderLineStyle != null) {
				smThemeGraph.setLeaderLineStyle(getGeoStyle(themeGraph.leaderLineStyle));
			}
			
			if (themeGraph.maxGraphSize > 0) {
				smThemeGraph.setMaxGraphSize(themeGraph.maxGraphSize);
			}
			if (themeGraph.minGraphSize > 0) {
				smThemeGraph.setMinGraphSize(themeGraph.minGraphSize);				
			}
			
			smThemeGraph.setGraphSizeFixed(themeGraph.isGraphSizeFixed);
			smThemeGraph.setRoseAngle(themeGraph.roseAngle);
			smThemeGraph.setStartAngle(themeGraph.startAngle);
			
		}
		
		
		
	}

	/**
	 * Builds a service-side ThemeGraph from a component ThemeGraph; a null input returns null.
	 */
	private com.torrerio.services.commontypes.ThemeGraph getThemeGraph(ThemeGraph smThemeGraph) {
		
		com.torrerio.services.commontypes.ThemeGraph themeGraph = null;
		if (smThemeGraph == null) {
			return themeGraph;
		}
		themeGraph = new com.torrerio.services.commontypes.ThemeGraph();
		themeGraph.axesColor = Color.sysColorToServicesColor(smThemeGraph.getAxesColor());
		
		TextStyle smAxesTextStyle = smThemeGraph.getAxesTextStyle();
		if (smAxesTextStyle != null) {
			themeGraph.axesTextStyle = getTextStyle(smAxesTextStyle);
		}
		
		themeGraph.barWidth = smThemeGraph.getBarWidth();
		GraduatedMode smGraduatedMode = smThemeGraph.getGraduatedMode();
		if (smGraduatedMode != null) {
			com.torrerio.services.commontypes.Enum graduatedMode = com.torrerio.services.commontypes.GraduatedMode.parse(com.torrerio.services.commontypes.GraduatedMode.class, smGraduatedMode.value());
			if (graduatedMode != null) {
				themeGraph.graduatedMode = (com.torrerio.services.commontypes.GraduatedMode)graduatedMode;
			}
		}
		
		ThemeGraphTextFormat smGraphTextFormat = smThemeGraph.getGraphTextFormat();
		if (smGraphTextFormat != null) {
			com.torrerio.services.commontypes.Enum graphTextFormat = GraphTextFormat.parse(GraphTextFormat.class, smGraphTextFormat.value());
			if (graphTextFormat != null) {
				themeGraph.graphTextFormat = (GraphTextFormat)graphTextFormat;
			}
		}
		
		TextStyle smGraphTextStyle = smThemeGraph.getGraphTextStyle();
		if (smGraphTextStyle != null) {
			themeGraph.graphTextStyle = getTextStyle(smGraphTextStyle);
		}
		
		ThemeGraphType smGraphType = smThemeGraph.getGraphType();
		if (smGraphType != null) {
			com.torrerio.services.commontypes.Enum graphType = GraphType.parse(GraphType.class, smGraphType.value());
			if (graphType != null) {
				themeGraph.graphType = (GraphType)graphType;
			}
		}
		
		themeGraph.isAxesDisplayed = smThemeGraph.isAxesDisplayed();
		themeGraph.isAxesGridDisplayed = smThemeGraph.isAxesGridDisplayed();
		themeGraph.isAxesTextDisplayed = smThemeGraph.isAxesTextDisplayed();
		themeGraph.isFlowEnabled = smThemeGraph.isFlowEnabled();
		themeGraph.isGraphTextDisplayed = smThemeGraph.isGraphTextDisplayed();
		themeGraph.isLeaderLineDisplayed = smThemeGraph.isLeaderLineDisplayed();
		themeGraph.isNegativeDisplayed = smThemeGraph.isNegativeDisplayed();
		
		GeoStyle smLeaderLineStyle = smThemeGraph.getLeaderLineStyle();
		if (smLeaderLineStyle != null) {
			themeGraph.leaderLineStyle = this.getStyle(smLeaderLineStyle);
		}
		themeGraph.memoryKeys = smThemeGraph.getMemoryKeys();
		
		themeGraph.maxGraphSize = smThemeGraph.getMaxGraphSize();
		themeGraph.minGraphSize = smThemeGraph.getMinGraphSize();
		
		themeGraph.offsetX = smThemeGraph.getOffsetX();
		themeGraph.offsetY = smThemeGraph.getOffsetY();
		
		themeGraph.isGraphSizeFixed = smThemeGraph.isGraphSizeFixed();
		themeGraph.roseAngle = smThemeGraph.getRoseAngle();
		themeGraph.startAngle = smThemeGraph.getStartAngle();
		
		int length = smThemeGraph.getCount();
		if (length > 0) {
			// Slots whose component item is null stay null in the returned array.
			ThemeGraphItem[] items = new ThemeGraphItem[length];
			for (int i = 0; i < length; i++) {
				com.torrerio.mapping.ThemeGraphItem smItem = smThemeGraph.getItem(i);
				if (smItem != null) {
					ThemeGraphItem item = new ThemeGraphItem();
					item.caption = smItem.getCaption();
					item.graphExpression = smItem.getGraphExpression();
					item.memoryDoubleValues = smItem.getMemoryDoubleValues();
					 
					 GeoStyle smStyle = smItem.getUniformStyle();
					 if (smStyle != null) {
						item.uniformStyle = getStyle(smStyle);	
					 }
					
					 ThemeRange rangeSetting = smItem.getRangeSetting();
					 if (rangeSetting != null) {
						item.rangeSetting = getThemeRange(rangeSetting);
					 }
					 items[i] = item;
				}
			}
			themeGraph.items = items;
		}
		return themeGraph;
	}
	

	
	
	/**
	 * 先清空跟踪层，再按 mapParam 中的高亮目标重新添加，最后刷新地图
	 */
	protected void setTrackingLayer(MapParam mapParam) {
		// 清空跟踪层
		superMap.getTrackingLayer().clear();
		// With nothing to highlight, the map is still refreshed, so the cleared tracking layer is
		// shown.
		if (mapParam.trackingLayer == null || mapParam.trackingLayer.highlightTargets == null) {
			superMap.refresh();
			return;
		}

		Object[] targets = mapParam.trackingLayer.highlightTargets.values().toArray();

		for (int i = 0; i < targets.length; i++) {
			if (targets[i] instanceof com.torrerio.services.commontypes.TrackingLayer.HighlightTarget) {
				com.torrerio.services.commontypes.TrackingLayer.HighlightTarget target = (com.torrerio.services.commontypes.TrackingLayer.HighlightTarget) targets[i];
				if (target.geometries != null) {
					int count = target.geometries.size();
					for (int j = 0; j < count; j++) {
						Object obj = target.geometries.get(j);
						if (obj instanceof com.torrerio.services.commontypes.Geometry) {
							highLightFromGeometry((com.torrerio.services.commontypes.Geometry) obj, target.style);
						}
					}
					// The ID map is created on the caller's target when it is missing, and only
					// when geometries is non-null. Targets without geometries skip their layer IDs
					// entirely.
					if (target.geometryIds == null) {
						target.geometryIds = new HashMap<String, ArrayList>();
					}
					Set<String> layerNames = target.geometryIds.keySet();
					for (String layerName : layerNames) {
						ArrayList geoArray = target.geometryIds.get(layerName);
						// Each value is cast to ArrayList, so a null value here would throw.
						if (geoArray.size() > 0) {
							highLightGeometryFromLayer(layerName, geoArray, target.style);
						}
					}
				}
			}
		}
		superMap.refresh();
	}

	// 逐项比较两个 JoinItem 数组是否相同
	private boolean isSameJoinItems(JoinItem[] SItems, JoinItem[] NItems) {
		boolean isSameJoinItems = false;

		if (SItems != null) {
			if (NItems != null && SItems.length == NItems.length) {
				int isSameItem = 0;
				for (int i = 0; i < SItems.length; i++) {
					if (SItems[i] != null ? SItems[i].equals(NItems[i])
							: (NItems[i] == null)) {
						isSameItem++;
					} else {
						break;
					}
				}

				if (isSameItem == SItems.length) {
					isSameJoinItems = true;
				}
			} else {
				isSameJoinItems = false;
			}
		} else {
			if (NItems == null) {
				isSameJoinItems = true;
			} else {
				isSameJoinItems = false;
			}
		}

		return isSameJoinItems;
	}

	/**
	 * Always installs a JoinItems on queryParameter and returns it; a null or empty array gives an
	 * empty JoinItems. Null entries still add a default JoinItem, so positions stay aligned with
	 * the input.
	 */
	private JoinItems setJoinItemsForTheme(JoinItem[] joinItemsArray,QueryParameter queryParameter) {
		JoinItems joinItems = null;
		if (joinItemsArray != null && joinItemsArray.length > 0) {
			int length = joinItemsArray.length;
			joinItems = new JoinItems();
			for (int i = 0; i < length; i++) {
				com.torrerio.data.JoinItem joinItem = new com.torrerio.data.JoinItem();
				if (joinItemsArray[i] != null) {
					setJoinItem(joinItem, joinItemsArray[i]);
				}
				joinItems.add(joinItem);
			}
		}
		if (joinItems == null) {
			joinItems = new JoinItems();
		}
		JoinItems existJoinItems = queryParameter.getJoinItems();
		if (existJoinItems != null && existJoinItems.getCount() > 0) {
			// The previous JoinItems on the parameter is cleared before it is replaced.
			existJoinItems.clear();
		}
		queryParameter.setJoinItems(joinItems);

		return joinItems;
	}

	private void setJoinItem(com.torrerio.data.JoinItem joinItem,
			JoinItem aJoinItem) {
		if (joinItem != null) {
			if (aJoinItem == null) {
				throw new NullPointerException("传入的JoinItem不能为空");
			}

			joinItem.setForeignTable(aJoinItem.foreignTableName);
			joinItem.setJoinFilter(aJoinItem.joinFilter);
			// A null joinType on the input item throws here.
			com.torrerio.data.Enum joinType = JoinType.parse(JoinType.class, aJoinItem.joinType.value());
			if (joinType != null) {
				joinItem.setJoinType((JoinType) joinType);
			}
		}
	}

	private Geometry[] queryGeometryBySql(String layerName, int[] ids) {
		Geometry[] geometry = null;
		com.torrerio.mapping.Layer smLayer=superMap.getLayers().get(layerName);
		if (smLayer != null) {
			// Assumes the layer's dataset is vector data; any other dataset type fails this cast.
			DatasetVector dataset = (DatasetVector) smLayer.getDataset();
			QueryParameter queryParameter = new QueryParameter();
			queryParameter.setCursorType(CursorType.STATIC);
			if (ids != null && ids.length > 0) {// 如果有传进ID数组
				int length = ids.length;
				// 每批 SQL 条件串的长度上限
				int MAX_SQL_WHERE_BUFFER_SIZE = 2000;
				int index = 0;
				int size = 0;
				ArrayList geometryArrays = new ArrayList();
				while (index < length) {
					StringBuffer sb = new StringBuffer("");
					for (int i = index; i < length; i++) {
						String stringID = ids[i] + "";
						sb.append(stringID);
						index = index+1;
						// Checked after appending an ID and before its comma, so a batch ends once
						// its text passes 2000 characters; the next batch starts at the following
						// ID. Each ID is queried exactly once, and no batch ends with a trailing
						// comma.
						if (sb.length() > MAX_SQL_WHERE_BUFFER_SIZE) {
							break;
						}
						if (i != (length - 1)) {
							sb.append(",");
						}
					}
					String sql = "";
					// The attribute filter is replaced on every pass, so each query sees only the
					// current batch, while the cursor type set above carries over.
					queryParameter.setAttributeFilter("smid in (" + sb + ")");
					// A null recordset from the query returns null here, so geos.length would
					// throw; only non-null batch results can be added up.
					Geometry[]geos=getRecordsetGeometries(queryParameter, dataset, layerName, ids);
					size+=geos.length;
					geometryArrays.add(geos);
				}
				// Sized from the lengths added up per batch, so the copy loop below fills the
				// array exactly with no gaps.
				geometry=new Geometry[size];
				int index1=0;
				int geocount=geometryArrays.size();
				Geometry[] geometryArray=null;
				for(int i=0;i<geocount;i++){
					geometryArray=(Geometry[])geometryArrays.get(i);
					if(geometryArray!=null){
						int	len=geometryArray.length;
						for(int j=0;j<len;j++){
						geometry[index1++]=geometryArray[j];
						}
					}
				}							
			} else {// 没有传进ID数组
				// With no IDs the query has no attribute filter, so it returns the geometries of
				// every record in the layer's dataset.
				geometry = getRecordsetGeometries(queryParameter, dataset, layerName, ids);
			}

			// The parameter is disposed only when the layer exists; otherwise nothing was created.
			queryParameter.dispose();
		}
		return geometry;
	}

	private void highLightGeometryFromLayer(String layerName,
			ArrayList geoArray, Style style) {
		com.torrerio.mapping.Layer smLayer=superMap.getLayers().get(layerName);
		
		// Unknown layer names and empty ID lists are skipped without logging.
		if (smLayer != null && geoArray != null && geoArray.size() > 0) {
			DatasetVector dataset = (DatasetVector) smLayer.getDataset();
			QueryParameter queryParameter = new QueryParameter();
			queryParameter.setCursorType(CursorType.STATIC);
			// TODO 采用SQL的方式而不是query(int[])
			// 无法解析为整数的 ID 被忽略，对应位置保持为 0
			int count = geoArray.size();
			// An entry that is null or does not parse as an integer stays 0, and 0 is still passed
			// to the query as an ID.
			int[] ids = new int[count];
			for (int i = 0; i < count; i++) {
				try {
					Object obj = geoArray.get(i);
					if (obj != null) {
						ids[i] = Integer.parseInt(obj.toString());
					}
				} catch (Exception e) {
				}
			}
			// This queries by the ID array directly; the QueryParameter built above is only
			// disposed and never used for this query.
			Recordset recordset = dataset.query(ids, CursorType.STATIC);
			if (recordset == null) {
				Logger.warning(
						resource.getMessage(
								"MapContainer.highLightGeometryFromLayer.ids.return.null",
								layerName), LogType.FILE, logName);
			} else {
				int recordCount = recordset.getRecordCount();
				recordset.moveFirst();
				Geometry geometry;
				for (int i = 0; i < recordCount; i++) {
					// Guards against getRecordCount overstating the number of rows the cursor can
					// actually reach.
					if (!recordset.isEOF()) {
						geometry = recordset.getGeometry();
						if (geometry != null) {
							highLightFromGeometry(geometry, style);
							// Each geometry is disposed right after it is highlighted, so
							// highLightFromGeometry must not keep the reference.
							geometry.dispose();
						}
						recordset.moveNext();
					}
		
				}
				recordset.close();
				recordset.dispose();
			}
			queryParameter.dispose();
		}
	}

	private Geometry[] getRecordsetGeometries(QueryParameter queryParameter,DatasetVector dataset, String layerName, int[] ids) {
		Geometry[] geometry=null;		
		Recordset recordset = dataset.query(queryParameter);
		if (recordset == null) {
			Logger.warning(
					resource.getMessage(
							"MapContainer.highLightGeometryFromLayer.ids.return.null",
							layerName), LogType.FILE, logName);
		} else {
			int recordCount = recordset.getRecordCount();
			// The array is sized from getRecordCount; if the cursor reaches EOF early, the
			// remaining slots stay null.
			geometry= new Geometry[recordCount];
			recordset.moveFirst();
			for (int i = 0; i < recordCount; i++) {
				if (!recordset.isEOF()) {
					geometry[i] = recordset.getGeometry();
					recordset.moveNext();
				}
			}
			recordset.close();
			recordset.dispose();
		}
		return geometry;
	}

    //地图属性
    
    /**
     * Passed to MapParam.rectify as the reference parameter whenever the view is rectified.
     */
    
    /**
     * Log target name passed to every Logger call in this class.
     */
    

    /**
     * 获取地图当前的状态
     *
     * @param mapParam MapParam
     * @return MapParam
     */
    protected MapParam getMapStatus(MapParam mapParam) {
        // With no input, the state is built from the live map, so the rectify step below works on
        // the map's own center, scale and view bounds.
        if (null == mapParam) {
            mapParam = new MapParam();
            if (null != superMap) {
                mapParam.mapName = superMap.getName();
                mapParam.center = new Point2D(superMap.getCenter().getX(), superMap.getCenter().getY());
                mapParam.mapScale = superMap.getScale();
                Rectangle2D rect = superMap.getViewBounds();
                mapParam.viewBounds = new Rect2D(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
            }
        }

        // Without a map, the parameter is returned as it came in, or as the empty one just
        // created, with no rectify and no layers.
        if (null != superMap) {
            try {
                if (null == mapParam.rectifyType) {
                    // A center with a scale above 1e-10 takes priority over view bounds; a scale
                    // of zero or a tiny float residue counts as unset, so the view bounds are used
                    // instead.
                    if (null != mapParam.center && mapParam.mapScale > Math.pow(10, -10)) {
                        mapParam.rectify(defaultMapParam, MapParam.RectifyType.BYCENTERANDMAPSCALE);
                    } else if (null != mapParam.viewBounds && mapParam.viewBounds.isValid()) {
                        mapParam.rectify(defaultMapParam, MapParam.RectifyType.BYVIEWBOUNDS);
                    } else {
                        Logger.warning(resource.getMessage("MapContainer.getMapStatus.rectifytype.null"), LogType.FILE,
                                logName);
                    }
                } else if (mapParam.rectifyType.equals(MapParam.RectifyType.BYCENTERANDMAPSCALE)) {
                    mapParam.rectify(defaultMapParam, MapParam.RectifyType.BYCENTERANDMAPSCALE);
                } else if (null != mapParam.viewBounds && mapParam.viewBounds.isValid()) {
                    mapParam.rectify(defaultMapParam, MapParam.RectifyType.BYVIEWBOUNDS);
                } else {
                    Logger.warning(resource.getMessage("MapContainer.getMapStatus.viewBounds.invalid",
                            mapParam.viewBounds == null ? null : mapParam.viewBounds.toString()),
                            LogType.FILE, logName);
                }

                // The viewer rectangle starts at the default Point and spans the image size in
                // whole pixels; fractional sizes are truncated by the int cast.
                mapParam.viewer = new Rect(new Point(), new Point((int) superMap.getImageSize().getWidth(),
                        (int) superMap.getImageSize().getHeight()));
                Rectangle2D rect = superMap.getBounds();
                mapParam.mapBounds = new Rect2D(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
                // Only the RGB parts of the background fill colors are kept; alpha is dropped.
                java.awt.Color color = superMap.getBackgroundStyle().getFillBackColor();
                mapParam.option.bgColor = new Color(color.getRed(), color.getGreen(), color.getBlue());
                java.awt.Color color_fg = superMap.getBackgroundStyle().getFillForeColor();
                mapParam.option.fgColor = new Color(color_fg.getRed(), color_fg.getGreen(), color_fg.getBlue());
                if (null == mapParam.coordsSys) {
                    mapParam.coordsSys = new MapCoordsSys();
                }

                PrjCoordSys prjCoordSys = this.superMap.getPrjCoordSys();
                if (null != prjCoordSys) {
                    PrjCoordSysType prjCoordSysType = prjCoordSys.getType();
                    if (null != prjCoordSysType) {
                        // Projection and unit names are mapped by enum constant name. A name with
                        // no service-side match leaves the previous coordsSys values in place and
                        // only logs.
                        com.torrerio.services.commontypes.Enum pJCoordSysType = PJCoordSysType.parse(PJCoordSysType.class, prjCoordSysType.name());
                        if (null != pJCoordSysType) {
                            mapParam.coordsSys.pJCoordSysType = (PJCoordSysType) pJCoordSysType;
                            Unit unit = prjCoordSys.getCoordUnit();
                            com.torrerio.services.commontypes.Enum coordUnits = Units.parse(Units.class, unit.name());
                            if (null != coordUnits) {
                                mapParam.coordsSys.coordUnits = (Units) coordUnits;
                            } else {
                                String[] params = new String[2];
                                params[0] = superMap.getName();
                                params[1] = unit.name();
                                Logger.warning(resource.getMessage(
                                        "MapContainer.getMapStatus.notSupport.coordinate", params), LogType.FILE, logName);
                            }
                        } else {
                            Logger.warning(resource.getMessage("MapContainer.getMapStatus.notSupport.projection",
                                    superMap.getName()), LogType.FILE, logName);
                        }
                    } else {
                        Logger.warning(resource.getMessage("MapContainer.getMapStatus.projection.null",
                                superMap.getName()), LogType.FILE, logName);
                    }
                } else {
                    Logger.warning(
                            resource.getMessage("MapContainer.getMapStatus.current.projection.null",
                                    superMap.getName()), LogType.FILE, logName);
                }

                // 设置LayerCollection
                LayerCollection superColl = getLayers(mapParam);
                // -1 means no SuperMap collection was found in the caller's layer list.
                int index = -1;
                if (null != mapParam.layerCollection) {
                    int count = mapParam.layerCollection.getCount();
                    for (int i = 0; i < count; i++) {
                        Layer l = mapParam.layerCollection.get(i);
                        if (null != l && l instanceof LayerCollection) {// 找
                                                                        // LayerSetting
                                                                        // 为
                                                                        // LayerSettingSuperMapCollection
                                                                        // 的
                            if (null != l.getLayerSetting()
                                    && LayerSettingType.SUPERMAPCOLLECTION.equals(l.getLayerSetting().layerSettingType)) {
                                index = i;
                                break;
                            }
                        }
                    }
                    // Only the first layer collection whose setting type is SUPERMAPCOLLECTION is
                    // taken; any later ones are left untouched.
                    if (index != -1) {
                        // Replaces the existing SuperMap collection in place, so any non-SuperMap
                        // layers before or after it keep their positions in the caller's list.
                        mapParam.layerCollection.setLayer(index, superColl);
                    } else {
                    	Logger.debug(resource.getMessage("MapContainer.getMapStatus.mapParam.notContain.supermapcollection"),LogType.FILE,logName);
                        // Appends at the current count, so the caller's other layers stay ahead of
                        // the SuperMap collection.
                        if (!mapParam.layerCollection.addLayer(mapParam.layerCollection.getCount(), superColl)) {
                            Logger.warning(resource.getMessage("MapContainer.getMapStatus.setCollection.fail"),
                                    LogType.FILE, logName);
                        }
                    }
                } else {
                	Logger.debug(resource.getMessage("MapContainer.getMapStatus.mapParam.layerCollection.null"),LogType.FILE,logName);
                    mapParam.layerCollection = new LayerCollection();
                    if (!mapParam.layerCollection.addLayer(0, superColl)) {
                        Logger.warning(resource.getMessage("MapContainer.getMapStatus.getMapStatus.setSupermapcollection.fail"),
                                LogType.FILE, logName);
                    }
                }
            } catch (Exception e) {
                Logger.warning(Tool.getExceptionMsg(resource.getMessage("MapContainer.getMapStatus.getMapStatus.exception"),
                        e), LogType.FILE, logName);
            }
        }
        return mapParam;
    }

    /**
     * 获取该LayerCollection当前的信息
     *
     * @param mapParam MapParam
     * @return LayerCollection
     */
    protected LayerCollection getLayers(MapParam mapParam) {
        // Always assigned on both branches below before it is returned.
        LayerCollection lyrs;
        // Counts the layers actually added, so a failed add leaves no gap in the positions.
        int index = 0;

        if (null != mapParam && null != getSuperMapCollection(mapParam.layerCollection)) {

            LayerCollection collection = getSuperMapCollection(mapParam.layerCollection);
            lyrs = new LayerCollection(collection);
            // Copies the template's setting and identity but drops its children, which are rebuilt
            // below from the live map.
            lyrs.clearAllLayers();
            SuperMapCollectionLayerSetting layerSetting = (SuperMapCollectionLayerSetting) lyrs.getLayerSetting();
            layerSetting.mapName = superMap.getName();
            
            Layers layers = superMap.getLayers();
            for (int i = 0; i < collection.getCount(); i++) {// 以mapParam中的图层数为准
                Layer layerSetter = collection.get(i);
                if (null != layerSetter) {
                    com.torrerio.mapping.Layer layer = layers.get(layerSetter.name);

                    // When the name is missing from the map or the layer kind does not match, the
                    // caller's own layer is kept in the result with its dataset info cleared. It
                    // is not dropped.
                    if (null != layer && isLayerMatchingObjectsLayer(layerSetter, layer)) {

                        if (!lyrs.addLayer(index, getLayer(layer))) {
                            Logger.warning(resource.getMessage("MapContainer.getLayers.addLayer.failed",
                                    layer.getName()), LogType.FILE, logName);
                        } else {
                            index++;
                        }
                    } else {
                        // 如果MapParam中的图层不存在,则datasetInfo设置为空
                        ((SuperMapLayerSetting) layerSetter.getLayerSetting()).datasetInfo = null;
                        if (!lyrs.addLayer(index, layerSetter)) {
                            Logger.warning(
                                    resource.getMessage("MapContainer.getLayers.addLayer.failed", layerSetter.name),
                                    LogType.FILE, logName);
                        } else {
                            index++;
                        }
                    }
                } else {
                    // A null entry in the caller's collection is logged and skipped, so the result
                    // can be shorter than the input.
                    Logger.warning(resource.getMessage("MapContainer.getLayers.getLayer.exception", i + ""), LogType.FILE, logName);
                }
            }
        } else {
            SuperMapCollectionLayerSetting settingCollecticon = new SuperMapCollectionLayerSetting();
            settingCollecticon.mapName = superMap.getName();
            lyrs = new LayerCollection(settingCollecticon);
            lyrs.name = superMap.getName();
            lyrs.caption = superMap.getName();
            Layers layers = superMap.getLayers();
            for (int i = 0; i < layers.getCount(); i++) {
                com.torrerio.mapping.Layer layer = layers.get(i);
                if (null != layer) {
                    Layer l = getLayer(layer);
                    if (null != l) {
                        if (!lyrs.addLayer(index, l)) {
                            Logger.warning(resource.getMessage("MapContainer.getLayers.addLayer.failed", layer.getName()),
                                    LogType.FILE, logName);
                        } else {
                            index++;
                        }
                    }
                } else {
                    Logger.warning(resource.getMessage("MapContainer.getLayers.smLayer.null", i + ""), LogType.FILE, logName);
                }
            }
        }
        return lyrs;
    }

    /**
     * 获取该图层当前的信息
     *
     * @param smLayer com.torrerio.mapping.Layer
     * @return Layer
     */
    protected Layer getLayer(com.torrerio.mapping.Layer smLayer) {
        Layer layer = null;
        if (null != smLayer) {
            // 设置数据集
            com.torrerio.data.Dataset smDataset = smLayer.getDataset();

            SuperMapLayerSetting setting = null;
            // When an additional setting exists, the theme is not read at all.
            com.torrerio.mapping.LayerSetting additionalSetting = smLayer.getAdditionalSetting();
            if (additionalSetting != null) {
                setting = new SuperMapLayerSetting();
                com.torrerio.mapping.LayerSettingType smType = additionalSetting.getType();
                if (null != smType) {
                    com.torrerio.services.commontypes.Enum superMapLayerType = SuperMapLayerType.parse(SuperMapLayerType.class, smType.name());
                    if (null != superMapLayerType) {
                        setting.superMapLayerType = (SuperMapLayerType) superMapLayerType;
                    }
                    // Only the style is copied for vector layers. Image and grid layers copy their
                    // raster display values instead.
                    if (com.torrerio.mapping.LayerSettingType.VECTOR.equals(smType)) {
                        LayerSettingVector vector = (LayerSettingVector) additionalSetting;
                        if (null != vector) {
                            GeoStyle geoStyle = vector.getStyle();
                            if (null != geoStyle) {
                                setting.style = getStyle(geoStyle);
                            }
                        }
                    } else if (com.torrerio.mapping.LayerSettingType.IMAGE.equals(smType)) {
                        LayerSettingImage image = (LayerSettingImage) additionalSetting;
                        int opaqueRate = image.getOpaqueRate();
                        int contrast = image.getContrast();
                        int brightness = image.getBrightness();
                        setting.opaqueRate = opaqueRate;
                        setting.contrast = contrast;
                        setting.brightness = brightness;
                        setting.transparent = image.isTransparent();
                        // 设置透明色
                        if (null != image.getTransparentColor()) {
                            setting.transparentColor = com.torrerio.services.commontypes.Color
                                    .sysColorToServicesColor(image.getTransparentColor());
                        }
                    } else if (com.torrerio.mapping.LayerSettingType.GRID.equals(smType)) {
                        LayerSettingGrid grid = (LayerSettingGrid) additionalSetting;
                        setting.specialValueTransparent = grid.isSpecialValueTransparent();
                        setting.opaqueRate = grid.getOpaqueRate();
                        java.awt.Color awtColor = grid.getSpecialValueColor();
                        setting.specialValueColor = new com.torrerio.services.commontypes.Color(awtColor.getRed(),
                                awtColor.getGreen(), awtColor.getBlue());
                    }
                }
            } else {
                // 设置专题图
                com.torrerio.mapping.Theme smtheme = smLayer.getTheme();
                if (null != smtheme) {
                    com.torrerio.services.commontypes.Theme theme = getTheme(smtheme);
                    if (null != theme) {
                        // The theme is wrapped around a fresh empty setting, so no vector, image
                        // or grid values are carried over.
                        setting = new SuperMapLayerSetting(theme, new SuperMapLayerSetting());
                    }
                } else {
                	Logger.warning(resource.getMessage("MapContainer.getLayer.getTheme.null", smLayer.getName()), LogType.FILE, logName);
                }
            }
            // 若无类型（smTheme 和 additionSetting都未设置）
            if (setting == null) {
                setting = new SuperMapLayerSetting();
            }
            layer = new Layer(setting);
            if (null != smDataset) {
                DatasetInfo datasetInfo = new DatasetInfo();
                datasetInfo.datasetName = smDataset.getName();
                if (null != smDataset.getDatasource()) {
                    datasetInfo.datasourceName = smDataset.getDatasource().getAlias();
                }
                com.torrerio.services.commontypes.Enum datasetType = com.torrerio.services.commontypes.DatasetType.parse(
                        com.torrerio.services.commontypes.DatasetType.class, smDataset.getType().name());
                if (datasetType != null) {
                    Datasets datasets = smDataset.getDatasource().getDatasets();
                    // Point datasets with a network-point counterpart in the same datasource are
                    // reported as NETWORKPOINT rather than POINT.
                    if (datasetType.equals(com.torrerio.services.commontypes.DatasetType.POINT)
                            && getNetworkPointDataset(datasets, smDataset.getName()) != null) {
                        datasetInfo.datasetType = com.torrerio.services.commontypes.DatasetType.NETWORKPOINT;
                    } else {
                        datasetInfo.datasetType = (com.torrerio.services.commontypes.DatasetType) datasetType;
                    }
                } else {
                    // Dataset types with no service-side equivalent are reported as UNDEFINED
                    // rather than left null.
                    datasetInfo.datasetType = com.torrerio.services.commontypes.DatasetType.UNDEFINED;
                }

                Rectangle2D rect = smDataset.getBounds();
                if (null != rect) {
                    datasetInfo.bounds = new Rect2D(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
                }
                setting.datasetInfo = datasetInfo;

                // Display filters and join items are read only for vector datasets.
                if (isVector(smDataset)) {
                    com.torrerio.data.QueryParameter smfilter = smLayer.getDisplayFilter();
                    if (null != smfilter) {

                        layer.displayFilter = smfilter.getAttributeFilter();
                        JoinItems smjoinItems = smfilter.getJoinItems();
                        if (null != smjoinItems && smjoinItems.getCount() > 0) {
                            int joinItemCount = smjoinItems.getCount();
                            // The array has one slot per join item. Each slot is created even when
                            // its source item is null, so the array never holds nulls.
                            setting.joinItems = new JoinItem[joinItemCount];
                            for (int i = 0; i < joinItemCount; i++) {
                                setting.joinItems[i] = new JoinItem();
                                com.torrerio.data.JoinItem smJoinItem = smjoinItems.get(i);
                                if (null != smJoinItem) {
                                    setting.joinItems[i].foreignTableName = smJoinItem.getForeignTable();
                                    setting.joinItems[i].joinFilter = smJoinItem.getJoinFilter();
                                    if (null != smJoinItem.getJoinType()) {
                                        com.torrerio.services.commontypes.Enum ct = com.torrerio.services.commontypes.JoinType.parse(
                                                com.torrerio.services.commontypes.JoinType.class, smJoinItem
                                                        .getJoinType().name());
                                        if (null != ct) {
                                            setting.joinItems[i].joinType = (com.torrerio.services.commontypes.JoinType) ct;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Logger.warning(resource.getMessage("MapContainer.getLayer.getDataset.null", smLayer.getName()), LogType.FILE, logName);
            }
            // These general properties are set whether or not a dataset is attached.
            layer.name = smLayer.getName();
            layer.caption = smLayer.getCaption();
            layer.maxScale = smLayer.getMaxVisibleScale();
            layer.minScale = smLayer.getMinVisibleScale();
            layer.queryable = smLayer.isSelectable();
            layer.visible = smLayer.isVisible();
            layer.description = smLayer.getDescription();
            layer.isSymbolScalable = smLayer.isSymbolScalable();
            layer.minVisibleGeometrySize = smLayer.getMinVisibleGeometrySize();
            layer.symbolScale = smLayer.getSymbolScale();
        } else {
            Logger.warning(resource.getMessage("MapContainer.getLayer.smLayer.null"), LogType.FILE, logName);
        }
        return layer;
    }

    /**
     * 将Style 转换成GeoStyle
     *
     * @param style Style
     * @return GeoStyle
     */
    private GeoStyle getGeoStyle(Style style) {
        GeoStyle geoStyle = new GeoStyle();
        if (null != style) {
            if (null != style.lineColor) {
                geoStyle.setLineColor(new java.awt.Color(style.lineColor.getRed(), style.lineColor.getGreen(),
                        style.lineColor.getBlue()));
            }
            geoStyle.setMarkerAngle(style.markerAngle);
            // A size of 0 is still applied, while line width needs to be strictly positive.
            if (style.markerSize >= 0) {
                geoStyle.setMarkerSize(new com.torrerio.data.Size2D(style.markerSize, style.markerSize));
            }
            if (style.markerSymbolID >= 0) {
                geoStyle.setMarkerSymbolID(style.markerSymbolID);
            }
            if (style.lineSymbolID >= 0) {
                geoStyle.setLineSymbolID(style.lineSymbolID);
            }
            if (style.lineWidth > 0) {
                geoStyle.setLineWidth(style.lineWidth);
            }
            if (null != style.fillBackColor) {
                geoStyle.setFillBackColor(new java.awt.Color(style.fillBackColor.getRed(), style.fillBackColor.getGreen(),
                        style.fillBackColor.getBlue()));
            }
            geoStyle.setFillBackOpaque(style.fillBackOpaque);
            if (null != style.fillForeColor) {
                geoStyle.setFillForeColor(new java.awt.Color(style.fillForeColor.getRed(), style.fillForeColor
                        .getGreen(), style.fillForeColor.getBlue()));
            }
            if (style.fillSymbolID >= 0) {
                geoStyle.setFillSymbolID(style.fillSymbolID);
            }
            geoStyle.setFillGradientAngle(style.fillGradientAngle);
            geoStyle.setFillGradientOffsetRatioX(style.fillGradientOffsetRatioX);
            geoStyle.setFillGradientOffsetRatioY(style.fillGradientOffsetRatioY);
            // A missing or unrecognised gradient mode becomes NONE, so the GeoStyle always has a
            // mode set.
            if (null != style.fillGradientMode) {
                com.torrerio.data.Enum fillGradientMode = FillGradientMode.parse(FillGradientMode.class, style.fillGradientMode.value());
                if (null != fillGradientMode) {
                    geoStyle.setFillGradientMode((FillGradientMode) fillGradientMode);
                } else {
                    geoStyle.setFillGradientMode(FillGradientMode.NONE);
                }
            } else {
                geoStyle.setFillGradientMode(FillGradientMode.NONE);
            }
            geoStyle.setFillOpaqueRate(style.fillOpaqueRate);
        }
        return geoStyle;
    }

    /**
     * 将 GeoStyle 转换成 Style
     *
     * @param style GeoStyle
     * @return Style
     */
    private Style getStyle(GeoStyle style) {
        Style smStyle = new Style();
        if (null != style) {
            java.awt.Color lineColor = style.getLineColor();
            smStyle.lineColor = new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue());
            smStyle.markerAngle = style.getMarkerAngle();
            smStyle.markerSize = style.getMarkerSize().getWidth();
            smStyle.markerSymbolID = style.getMarkerSymbolID();
            smStyle.lineSymbolID = style.getLineSymbolID();
            smStyle.lineWidth = style.getLineWidth();
            java.awt.Color fillBackColor = style.getFillBackColor();
            smStyle.fillBackColor = new Color(fillBackColor.getRed(), fillBackColor.getGreen(), fillBackColor
                    .getBlue());
            smStyle.fillBackOpaque = style.getFillBackOpaque();
            java.awt.Color fillForeColor = style.getFillForeColor();
            smStyle.fillForeColor = new Color(fillForeColor.getRed(), fillForeColor.getGreen(), fillForeColor.getBlue());
            smStyle.fillSymbolID = style.getFillSymbolID();
            smStyle.fillGradientAngle = style.getFillGradientAngle();
            smStyle.fillGradientOffsetRatioX = style.getFillGradientOffsetRatioX();
            smStyle.fillGradientOffsetRatioY = style.getFillGradientOffsetRatioY();
            // The gradient mode is matched by its value rather than its name. An unknown value
            // becomes NONE.
            com.torrerio.services.commontypes.Enum fillGradientMode = com.torrerio.services.commontypes.FillGradientMode.parse(
                    com.torrerio.services.commontypes.FillGradientMode.class, style.getFillGradientMode().value());
            if (null != fillGradientMode) {
                smStyle.fillGradientMode = (com.torrerio.services.commontypes.FillGradientMode) fillGradientMode;
            } else {
                smStyle.fillGradientMode = com.torrerio.services.commontypes.FillGradientMode.NONE;
            }
            smStyle.fillOpaqueRate = style.getFillOpaqueRate();
        }
        return smStyle;
    }

    
    /**
     * 将 com.torrerio.data.TextStyle 转换成服务端的 TextStyle
     *
     * @param style com.torrerio.data.TextStyle
     * @return com.torrerio.services.commontypes.TextStyle
     */
    private com.torrerio.services.commontypes.TextStyle getTextStyle(TextStyle style) {
        com.torrerio.services.commontypes.TextStyle textStyle = new com.torrerio.services.commontypes.TextStyle();
        if (null != style) {
            com.torrerio.services.commontypes.Enum alignment = TextAlignment.parse(TextAlignment.class, style.getAlignment().name());
            // An alignment with no service-side match leaves the default alignment in place.
            if (null != alignment) {
                textStyle.align = (TextAlignment) alignment;
            }
            java.awt.Color bgcolor = style.getBackColor();
            // Colors keep only red, green and blue, so alpha is dropped.
            textStyle.bgColor = new Color(bgcolor.getRed(), bgcolor.getGreen(), bgcolor.getBlue());
            textStyle.bold = style.getBold();
            java.awt.Color color = style.getForeColor();
            textStyle.color = new Color(color.getRed(), color.getGreen(), color.getBlue());
            textStyle.fixedSize = style.isSizeFixed();
            textStyle.fontHeight = style.getFontHeight();
            textStyle.fontName = style.getFontName();
            textStyle.fontWidth = style.getFontWidth();
            textStyle.italic = style.getItalic();
            textStyle.outline = style.getOutline();
            textStyle.rotation = style.getRotation();
            textStyle.shadow = style.getShadow();
            textStyle.stroke = style.getStrikeout();
            textStyle.transparent = style.getBackOpaque();
            textStyle.underline = style.getUnderline();
            textStyle.fontWeight = style.getWeight();
        }
        return textStyle;
    }

    //logName,写日志时使用的名字，目的是为了区分对哪个地图的操作
    
    //声明一个资源文件对象
    


    /**
     * Converts the service text style to a native TextStyle; a null argument yields a default
     * TextStyle, never null. Alignment is matched by enum name and left at its default if no
     * constant matches.
     */
    private TextStyle getTextStyle(com.torrerio.services.commontypes.TextStyle oldstyle)
    {
        TextStyle supermapstyle=new TextStyle();
        if(oldstyle!=null)
        {
            if(oldstyle.align!=null)
            {
                com.torrerio.data.Enum a=com.torrerio.data.TextAlignment.parse(com.torrerio.data.TextAlignment.class, oldstyle.align.getName());
                if(a!=null) supermapstyle.setAlignment((com.torrerio.data.TextAlignment)a);
            }
            if(oldstyle.bgColor!=null)
                supermapstyle.setBackColor(new java.awt.Color(oldstyle.bgColor.getRed(),oldstyle.bgColor.getGreen(),oldstyle.bgColor.getBlue()));
            supermapstyle.setBold(oldstyle.bold);
            if(oldstyle.color!=null)
                supermapstyle.setForeColor(new java.awt.Color(oldstyle.color.getRed(),oldstyle.color.getGreen(),oldstyle.color.getBlue()));
            supermapstyle.setSizeFixed(oldstyle.fixedSize);
            // A font height of zero or less keeps the native default, while a font width of zero
            // is still applied; only negative widths are skipped.
            if(oldstyle.fontHeight>0)
                supermapstyle.setFontHeight(oldstyle.fontHeight);
            supermapstyle.setFontName(oldstyle.fontName);
            if(oldstyle.fontWidth>=0)
                supermapstyle.setFontWidth(oldstyle.fontWidth);
            supermapstyle.setItalic(oldstyle.italic);
            supermapstyle.setOutline(oldstyle.outline);
            supermapstyle.setRotation(oldstyle.rotation);
            supermapstyle.setShadow(oldstyle.shadow);
            supermapstyle.setStrikeout(oldstyle.stroke);
            // The transparent flag is passed straight to setBackOpaque without inversion, so the
            // two share one boolean meaning here.
            supermapstyle.setBackOpaque(oldstyle.transparent);
            supermapstyle.setUnderline(oldstyle.underline);
            supermapstyle.setWeight(oldstyle.fontWeight);
        }
        return supermapstyle;
    }

    /**
     * Returns null for a null argument. Negative marker size or symbol ID leave the native
     * defaults in place.
     */
    private GeoStyle getGeoStyle(ServerConfigInfo.PointStyleInfo oldstyle)
    {
        GeoStyle supermapstyle=null;
        if(oldstyle!=null)
        {
            supermapstyle=new GeoStyle();
            // intColorToColor unpacks the stored integer color; only its red, green and blue are
            // kept.
            Color lineColor=Color.intColorToColor(oldstyle.lineColor);
            supermapstyle.setLineColor(new java.awt.Color(lineColor.getRed(),lineColor.getGreen(),lineColor.getBlue()));
            supermapstyle.setMarkerAngle(oldstyle.markerAngle);
            if(oldstyle.markerSize>=0)
                supermapstyle.setMarkerSize(new com.torrerio.data.Size2D(oldstyle.markerSize, oldstyle.markerSize));
            if(oldstyle.markerSymbolID>=0)
                supermapstyle.setMarkerSymbolID(oldstyle.markerSymbolID);
        }
        return supermapstyle;
    }

    /**
     * Returns null for a null argument. A negative symbol ID or a width of zero or less leave the
     * native defaults.
     */
    private GeoStyle getGeoStyle(ServerConfigInfo.LineStyleInfo oldstyle)
    {
        GeoStyle aStyle=null;
        if(oldstyle!=null)
        {
            aStyle=new GeoStyle();
            Color xColor=Color.intColorToColor(oldstyle.lineColor);
            aStyle.setLineColor(new java.awt.Color(xColor.getRed(),xColor.getGreen(),xColor.getBlue()));
            if(oldstyle.lineSymbolID>=0)
                aStyle.setLineSymbolID(oldstyle.lineSymbolID);
            if(oldstyle.lineWidth>0)
                aStyle.setLineWidth(oldstyle.lineWidth);
        }
        return aStyle;
    }

    /**
     * Returns null for a null argument. The outline width is always 0.5 whatever the configured
     * style holds, and a negative fill symbol ID keeps the default.
     */
    private GeoStyle getGeoStyle(ServerConfigInfo.RegionStyleInfo oldstyle)
    {
        GeoStyle aStyle=null;
        if(oldstyle!=null)
        {
            aStyle=new GeoStyle();

            Color xColor=Color.intColorToColor(oldstyle.fillBackColor);
            aStyle.setFillBackColor(new java.awt.Color(xColor.getRed(),xColor.getGreen(),xColor.getBlue()));
            aStyle.setFillBackOpaque(oldstyle.fillBackOpaque);
            xColor=Color.intColorToColor(oldstyle.fillColor);
            aStyle.setFillForeColor(new java.awt.Color(xColor.getRed(),xColor.getGreen(),xColor.getBlue()));
            if(oldstyle.fillSymbolID>=0)
                aStyle.setFillSymbolID(oldstyle.fillSymbolID);
            xColor=Color.intColorToColor(oldstyle.lineColor);
            aStyle.setLineColor(new java.awt.Color(xColor.getRed(),xColor.getGreen(),xColor.getBlue()));
            aStyle.setLineWidth(0.5);
        }
        return aStyle;
    }

    /**
     * 获取地图。
     *
     * @return MapImage
     *            按mapParam设置地图状态后出图，参数非法时抛出IllegalArgumentException。
     */
    public MapImage getMapImage(MapParam mapParam) {
        String errMsg = "";
        String strline = resource.getMessage("MapContainer.getMapImage.exception");

        Logger.debug(resource.getMessage("enter.getMapImage"),LogType.FILE,logName);
        if (mapParam == null) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.null");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam.viewer == null || !mapParam.viewer.isValid()) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.viewer.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (null == mapParam.mapName || 0 == mapParam.mapName.length()) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.mapName.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }
        if (mapParam.layerCollection == null || (mapParam.layerCollection != null && mapParam.layerCollection.getCount() == 0)) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.layerCollection.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        // The copy is what gets standardised and written back from map state, so the caller's
        // mapParam stays as passed; the rectify branch below reads center, mapScale and viewBounds
        // from the caller's object on purpose, not from the standardised copy.
        MapParam mp = new MapParam(mapParam);
        MapImage mapImage = null;
        // imgLock serialises every request on this container because all of them mutate the one
        // shared superMap (center, scale, view bounds) and then render it; without the lock two
        // requests could interleave and one would render with the other's view.
        imgLock.lock();
        try {
            HashMap results = this.handleBeforeCommand(mp);
            // handleBeforeCommand may veto the command by putting Boolean.TRUE under "cancel"; a
            // missing key or any other value means proceed, and a "mapImage" entry it supplies is
            // kept as the result when the command is cancelled.
            boolean cancel = Boolean.TRUE.equals(results.get("cancel"));
            mapImage = results.get("mapImage") != null ? (MapImage)results.get("mapImage") : null;

            if (!cancel) {
                mp = this.standardizeMapParam(mp);

                // setMapStatus comes before the rectify step so that the center and scale, or the
                // view bounds, applied afterwards override whatever the general status put on
                // superMap.
                this.setMapStatus(mp);
                mp = this.getMapStatus(mp);

                //确定按什么方式出图
                if (mapParam.rectifyType == null) {
                    Logger.warning("mapParam的rectifyType的值为null，将按默认设置出图",LogType.FILE,logName);
                } else if (mapParam.rectifyType.equals(MapParam.RectifyType.BYCENTERANDMAPSCALE)) {
                    mp.center = mapParam.center;
                    superMap.setCenter(new com.torrerio.data.Point2D(mp.center.x, mp.center.y));
                    Logger.info("地图中心点设置成功",LogType.FILE,logName);
                    mp.mapScale = mapParam.mapScale;
                    superMap.setScale(mp.mapScale);
                    Logger.info("地图比例尺设置成功",LogType.FILE,logName);
                } else {
                    Rect2D viewbounds = mapParam.viewBounds;
                    if (viewbounds != null && viewbounds.isValid()) {
                        mp.viewBounds = viewbounds;
                        superMap.setViewBounds(new Rectangle2D(mp.viewBounds.leftBottom.x, mp.viewBounds.leftBottom.y, mp.viewBounds.rightTop.x, mp.viewBounds.rightTop.y));
                        Logger.info("ViewBounds设置成功",LogType.FILE,logName);
                    } else {
                        Logger.warning("mapParam的viewBounds的值为非法，将按默认设置出图",LogType.FILE,logName);
                    }
                }

                // handleBeforeOutputImage sees mp after the map state has been read back, so it
                // receives the final view that outputImage will render.
                this.handleBeforeOutputImage(mp);
                mapImage = this.outputImage(mp);

            }

            // handleAfterCommand runs whether or not the command was cancelled, so it may receive
            // either a freshly rendered image or whatever the before hook supplied, including
            // null.
            mapImage = this.handleAfterCommand(mapImage);

        } finally {
            // The unlock sits in finally so that an exception from a hook, from setMapStatus or
            // from rendering never leaves imgLock held, which would block every later request on
            // this map.
            imgLock.unlock();
        }


        Logger.debug(resource.getMessage("exit.getMapImage"),LogType.FILE,logName);
        return mapImage;
    }

    /**
     * 获取追踪图层。
     *
     * @return MapImage
     *            返回追踪图层图片，参数非法时抛出IllegalArgumentException。
     */
    public MapImage getTrackingLayerImage(MapParam returnMapParam) {
        MapImage mapImage = new MapImage();
        mapImage.returnMapParam = returnMapParam;
        String errMsg = "";
        String strline = "getMapImage发生异常：";
        Logger.debug(resource.getMessage("enter.getTrackingLayerImage"),LogType.FILE,logName);


        if (returnMapParam == null) {
            errMsg = resource.getMessage("MapContainer.getTrackingLayerImage.MapParam.null");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }
        if (returnMapParam.viewer == null || !returnMapParam.viewer.isValid()) {
            errMsg = resource.getMessage("MapContainer.getTrackingLayerImage.MapParam.viewer.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }
        if (returnMapParam.mapName == null || returnMapParam.mapName.length() == 0) {
            errMsg = resource.getMessage("MapContainer.getTrackingLayerImage.MapParam.mapName.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }
        if (returnMapParam.layerCollection == null || returnMapParam.layerCollection.getCount() == 0) {
            errMsg = resource.getMessage("MapContainer.getTrackingLayerImage.MapParam.layerCollection.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }
        // Unlike the other commands, this one also requires a tracking layer to be present,
        // because only that layer is rendered.
        if (returnMapParam.trackingLayer == null) {
            errMsg = resource.getMessage("MapContainer.getTrackingLayerImage.MapParam.trackingLayer.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }
        MapParam mp = new MapParam(returnMapParam);
        // The MapImage built above, with returnMapParam attached, is discarded here; the result
        // comes only from the hooks or from outputTrackingLayerImage.
        mapImage = null;
        imgLock.lock();
        try {
            HashMap results = this.handleBeforeCommand(mp);
            boolean cancel = Boolean.TRUE.equals(results.get("cancel"));
            mapImage = results.get("mapImage") != null ? (MapImage)results.get("mapImage") : null;
            if (!cancel) {
                mp = this.standardizeMapParam(mp);
                this.setMapStatus(mp);
                // The rectify type is forced to BYVIEWBOUNDS before getMapStatus so the returned
                // parameters describe the tracking layer image by its view bounds, whatever the
                // caller passed.
                mp.rectifyType = MapParam.RectifyType.BYVIEWBOUNDS;
                mp = this.getMapStatus(mp);

                this.handleBeforeOutputImage(mp);

                mapImage = this.outputTrackingLayerImage(mp);
            }
            mapImage = this.handleAfterCommand(mapImage);
        } finally {
            imgLock.unlock();
        }

        Logger.debug(resource.getMessage("exit.getTrackingLayerImage"),LogType.FILE,logName);

        return mapImage;
    }

    /**
     *
     * @功能：将地图设为全幅显示后以MapImage类型
     *                       实例返回浏览全图后的显示图片
     *
     * @return MapImage
     */

    public MapImage viewEntire(MapParam mapParam) {
        String errMsg = "";
        String strline = "viewEntire发生异常：";

        Logger.debug(resource.getMessage("enter.viewEntire"),LogType.FILE,logName);

        if (mapParam == null) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.null");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam.viewer == null || !mapParam.viewer.isValid()) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.viewer.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam.mapName == null || mapParam.mapName.length() == 0) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.mapName.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam.layerCollection == null || mapParam.layerCollection.getCount() == 0) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.layerCollection.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        MapParam mp = new MapParam(mapParam);
        MapImage mapImage = null;
        imgLock.lock();
        try {
            HashMap results = this.handleBeforeCommand(mp);

            boolean cancel = Boolean.TRUE.equals(results.get("cancel"));
            mapImage = results.get("mapImage") != null ? (MapImage) results.get("mapImage") : null;

            if (!cancel) {
                mp = this.standardizeMapParam(mp);
                this.setMapStatus(mp);

                // After viewEntire the resulting center and scale are copied back into mp and the
                // type set to BYCENTERANDMAPSCALE, so the returned parameters reproduce the full
                // extent if sent again.
                superMap.viewEntire();
                mp.center = new Point2D(superMap.getCenter().getX(), superMap.getCenter().getY());
                mp.mapScale = superMap.getScale();
                mp.rectifyType = MapParam.RectifyType.BYCENTERANDMAPSCALE;
                mp = this.getMapStatus(mp);

                this.handleBeforeOutputImage(mp);
                mapImage = this.outputImage(mp);

            }
            mapImage = this.handleAfterCommand(mapImage);
        } finally {
            imgLock.unlock();
        }

        Logger.debug(resource.getMessage("exit.viewEntire"),LogType.FILE,logName);

        return mapImage;
    }

    /**
     *
     * @功能：将地图的ViewBounds设为指定图层的范围后以MapImage类型
     *                       实例返回显示图片；图层不存在时浏览全图
     * @param layerName
     *            用于指定设置为地图ViewBounds的图层名称
     * @return MapImage
     *            将地图ViewBounds设定为指定图层的范围后返回生成的图片
     */

    public MapImage viewEntire(String layerName, MapParam mapParam){
        String errMsg = "";
        String strline = "viewEntire发生异常：";
        Logger.debug(resource.getMessage("enter.viewEntireByLayerName"),LogType.FILE,logName);


        if (layerName == null || layerName.length() == 0) {
            errMsg = resource.getMessage("MapContainer.viewEntire.layName.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam == null) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.null");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam.viewer == null || !mapParam.viewer.isValid()) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.viewer.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam.mapName == null || mapParam.mapName.length() == 0) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.mapName.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam.layerCollection == null || mapParam.layerCollection.getCount() == 0) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.layerCollection.invalid");
            Logger.warning(strline + errMsg,LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        MapParam mp = new MapParam(mapParam);
        MapImage mapImage = null;
        imgLock.lock();
        try {
            HashMap results = this.handleBeforeCommand(mp);

            boolean cancel = Boolean.TRUE.equals(results.get("cancel"));
            mapImage = results.get("mapImage") != null ? (MapImage)results.get("mapImage") : null;

            if (!cancel) {
                mp = this.standardizeMapParam(mp);
                this.setMapStatus(mp);

                Layers layers = this.superMap.getLayers();
                // If the named layer is missing the request falls back to the full extent instead
                // of failing; if the layer exists but has no dataset, the view stays as
                // setMapStatus left it and mp keeps its previous rectify settings.
                if (layers.contains(layerName)) {
                    com.torrerio.mapping.Layer layer = layers.get(layerName);
                    Dataset ds = layer.getDataset();

                    if (ds != null) {
                        Rectangle2D r2d = ds.getBounds();
                        this.superMap.setViewBounds(r2d);
                        // The bounds are read back from superMap rather than taken from the
                        // dataset, since the map may adjust the requested rectangle to fit the
                        // viewer; the returned parameters then describe what was really drawn.
                        mp.viewBounds = new Rect2D(superMap.getViewBounds().getLeft(), superMap.getViewBounds().getBottom(), superMap.getViewBounds().getRight(), superMap.getViewBounds().getTop());
                        mp.rectifyType = MapParam.RectifyType.BYVIEWBOUNDS;
                    }
                } else {
                    Logger.warning("layer(" + layerName + ") does not exist",LogType.FILE,logName);
                    this.superMap.viewEntire();
                    mp.center = new Point2D(superMap.getCenter().getX(), superMap.getCenter().getY());
                    mp.mapScale = superMap.getScale();
                    mp.rectifyType = MapParam.RectifyType.BYCENTERANDMAPSCALE;
                }

                mp = this.getMapStatus(mp);

                this.handleBeforeOutputImage(mp);
                mapImage = outputImage(mp);
            }
            mapImage = this.handleAfterCommand(mapImage);
        } finally {
            imgLock.unlock();
        }
        Logger.debug(resource.getMessage("exit.viewEntireByLayerName"),LogType.FILE,logName);
        return mapImage;
    }

    /**
     *
     * @功能：将地图中心点移动(-dx，-dy)，并返回移动后的地图
     *
     * @param dx
     *            地图在水平方向的移动距离
     * @param dy
     *            地图在垂直方向的移动距离
     * @return MapImage
     */

    public MapImage pan(double dx, double dy, MapParam mapParam){
        String errMsg = "";
        Logger.debug(resource.getMessage("enter.pan"),LogType.FILE,logName);

        if (mapParam == null) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.null");
            Logger.warning(resource.getMessage("MapContainer.pan.exception",errMsg),LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        // pan alone requires a center, because the new center is computed from it; mp.center comes
        // from this value after standardisation.
        if (mapParam.center == null) {
            errMsg = resource.getMessage("MapContainer.pan.MapParam.center.null");
            Logger.warning(resource.getMessage("MapContainer.pan.exception", errMsg),LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam.viewer == null || !mapParam.viewer.isValid()) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.viewer.invalid");
            Logger.warning(resource.getMessage("MapContainer.pan.exception",errMsg),LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        // Besides null, an empty map name is rejected, as in the other commands.
        if (mapParam.mapName == null || (mapParam.mapName != null && mapParam.mapName.length() == 0)) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.mapName.invalid");
            Logger.warning(resource.getMessage("MapContainer.pan.exception",errMsg),LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        if (mapParam.layerCollection == null || mapParam.layerCollection.getCount() == 0) {
            errMsg = resource.getMessage("MapContainer.getMapImage.MapParam.layerCollection.invalid");
            Logger.warning(resource.getMessage("MapContainer.pan.exception",errMsg),LogType.FILE,logName);
            throw new IllegalArgumentException(errMsg);
        }

        MapParam mp = new MapParam(mapParam);
        MapImage mapImage = null;
        imgLock.lock();
        try {
            HashMap results = this.handleBeforeCommand(mp);
            boolean cancel = Boolean.TRUE.equals(results.get("cancel"));
            mapImage = results.get("mapImage") != null ? (MapImage)results.get("mapImage") : null;

            if (!cancel) {
                mp = this.standardizeMapParam(mp);
                this.setMapStatus(mp);
                try {
                    // The shift is subtracted, so a positive dx moves the center toward smaller x;
                    // for example, a center of (100, 50) with dx = 10 and dy = -5 becomes (90,
                    // 55). The units are those of mp.center.
                    double xCenter = mp.center.x - dx;
                    double yCenter = mp.center.y - dy;
                    this.superMap.setCenter(new com.torrerio.data.Point2D(xCenter, yCenter));
                } catch (Exception e) {
                    Logger.warning(Tool.getExceptionMsg("设置地图中心点发生异常",e),LogType.FILE,logName);
                }
                mp.center = new Point2D(this.superMap.getCenter().getX(), this.superMap.getCenter().getY());
                mp.mapScale = this.superMap.getScale();
                mp.rectifyType = MapParam.RectifyType.BYCENTERANDMAPSCALE;
                mp = this.getMapStatus(mp);

                this.handleBeforeOutputImage(mp);
                mapImage = this.outputImage(mp);
            }
            mapImage = this.handleAfterCommand(mapImage);
        } finally {
            imgLock.unlock();
        }


        Logger.debug(resource.getMessage("exit.pan"),LogType.FILE,logName);
        return mapImage;
    }

// This file shows one part of the MapContainer class. This part holds the overview,
// view-by-bounds, view-by-scale and coordinate conversion methods that render or convert map data.
// Members used here but declared in other parts of the class:
//   protected HashMap handleBeforeCommand(MapParam param)
//   protected void handleBeforeOutputImage(MapParam param)
//   protected MapImage handleAfterCommand(MapImage image)
//   private MapImage outputImage(MapParam returnMapParam)
//   static String getFileName()
//   protected void setMapStatus(MapParam param)
//   protected MapParam getMapStatus(MapParam param)
//   protected MapParam standardizeMapParam(MapParam param)
    /**
     * GIS 服务配置信息，包括服务地址，服务器类型，服务参数等 <br/>
     * ServerConfigInfo属性对应ServerInfo节点内容 <br/>
     */
    
    /**
     * GIS 服务服务导出图片配置 <br/>
     */
    
    /**
     * 地图对象 <br/>
     */
    
    /**
     * 用于进行图片输出时的线程同步 <br/>
     */
    
    // 服务日志文件名
    
    // 缓存管理类
    
    /**
     * 资源文件
     */
    

    /**
     * 传入一个 overview 对象，返回一个由服务器生成的鹰眼图对象。如果客户端传入地图范围 无效，服务端默认采用地图的全幅范围作为鹰眼范围。 该方法返回overview对象有两个属性：鹰眼图URL，鹰眼图范围。 <br/>
     */
    public Overview getOverview(Overview overview) throws Exception {
        Overview returnOvrview = null;
        if (overview == null) {
            throw new IllegalArgumentException("传入的overview是null");
        }
        try {
            // The lock is held for the whole overview call, including the cache lookup and the
            // file check, because the single map object is shared by every request.
            imgLock.lock();
            if (overview != null) {
                String uri = "";
                // The cache key is the hash code of the incoming overview, so requests whose
                // Overview objects hash equally share one cached image. The entry stored under it
                // is the same overview object, after its viewBounds have been filled in and its
                // url set.
                String key = String.valueOf(overview.hashCode());
                Overview oView = (Overview) this.cachedOverviews.get(key);
                boolean isContain = false;
                if (oView != null && oView.url.length() > 0) {
                    uri = oView.url;
                    String suffix = "";
                    // This takes the part of the cached URL from its last "m" up to its last ".",
                    // and adds ".png" to the output directory to rebuild the file path. The cached
                    // entry is reused only while that file still exists on disk. If the image was
                    // deleted, a new one is rendered.
                    suffix = oView.url.substring(uri.lastIndexOf("m"), uri
                            .lastIndexOf("."));
                    String outputPath = "";
                    // This must pick the same directory that outputImage wrote to, or the
                    // existence check looks in the wrong place.
                    if (outputSetting != null && outputSetting.outputDir != null
                            && outputSetting.outputDir.length() > 0) {
                        outputPath = outputSetting.outputDir;
                    } else {
                        outputPath = serverInfo.defaultOutputSetting.url;
                    }
                    if (new File(outputPath + suffix + ".png").exists()) {
                        isContain = true;
                        returnOvrview = oView;
                    }
                }
                if (!isContain) {
                    try {
                        // 设置地图状态到初始默认地图
                        setMapStatus(this.defaultMapParam);
                        java.awt.Dimension superMapSize = superMap.getImageSize();
                        int superMapWidth = superMapSize.width;
                        int superMapHeight = superMapSize.height;
                        if (overview.viewer != null && overview.viewer.isValid()) {
                            // 地图图片大小无效或与鹰眼大小不同时，按鹰眼大小设置图片大小
                            if ((superMapWidth == 0 || superMapHeight == 0)
                                    || (superMapWidth != overview.viewer
                                    .getWidth() || superMapHeight != overview.viewer
                                    .getHeight())) {
                                superMap
                                        .setImageSize(new java.awt.Dimension(
                                                overview.viewer.getWidth(),
                                                overview.viewer.getHeight()));
                            }
                            // An overview with a zero-width or zero-height view box is treated
                            // like a missing one and falls back to the full extent below.
                            if (overview.viewBounds != null
                                    && overview.viewBounds.getWidth() != 0
                                    && overview.viewBounds.getHeight() != 0) {
                                superMap
                                        .setViewBounds(new com.torrerio.data.Rectangle2D(
                                                overview.viewBounds.leftBottom.x,
                                                overview.viewBounds.leftBottom.y,
                                                overview.viewBounds.rightTop.x,
                                                overview.viewBounds.rightTop.y));
                            } else {
                                // overview中地图范围为空或宽高为0时，以地图全幅范围为鹰眼图范围
                                superMap.viewEntire();
                                com.torrerio.data.Rectangle2D superMapRect = superMap
                                        .getViewBounds();

                                // The caller's overview is filled in place, creating missing parts
                                // first. After this call its viewBounds hold the full map extent.
                                if (overview.viewBounds == null) {
                                    overview.viewBounds = new Rect2D();
                                }
                                if (overview.viewBounds.leftBottom == null) {
                                    overview.viewBounds.leftBottom = new Point2D();
                                }
                                if (overview.viewBounds.rightTop == null) {
                                    overview.viewBounds.rightTop = new Point2D();
                                }
                                overview.viewBounds.leftBottom.x = superMapRect
                                        .getLeft();
                                overview.viewBounds.leftBottom.y = superMapRect
                                        .getBottom();
                                overview.viewBounds.rightTop.x = superMapRect
                                        .getRight();
                                overview.viewBounds.rightTop.y = superMapRect
                                        .getTop();
                            }

                            returnOvrview = overview;
                            // The URL is null when writing the PNG throws inside outputImage. The
                            // overview is still stored in the cache with that value.
                            returnOvrview.url = this.outputImage();
                            // 以最终地图范围返回视图矩形
                            com.torrerio.data.Rectangle2D superMapRect = superMap
                                    .getViewBounds();
                            returnOvrview.viewBounds = new Rect2D(superMapRect
                                    .getLeft(), superMapRect.getBottom(),
                                    superMapRect.getRight(), superMapRect
                                    .getTop());
                            this.cachedOverviews.put(key, returnOvrview);
                        } else {
                            // This exception is caught just below, logged, and rethrown as a plain
                            // Exception that keeps only the message.
                            throw new IllegalArgumentException(
                                    "鹰眼出图失败：overview.viewer为null或者overview.viewerisValid()返回false");
                        }
                    } catch (Exception ex) {
                        Logger.warning("Exception accur in getOverview: "
                                + ex.getMessage());
                        throw new Exception(ex.getMessage());
                    }
                }
            }
        } finally {
            imgLock.unlock();
        }
        return returnOvrview;
    }

    /**
     * 根据地图类生成图片并返回生成的图片地址 这个方法为内部使用方法,外部不需要知道
     */
    private String outputImage() {
        String imageUri = null;
        // The same generated file name is used for both the file path and the URL. The outputDir
        // and url prefixes must therefore point to the same place for the returned link to work.
        String allName = this.getFileName();
        try {
            boolean isGenerate = false;
            if (outputSetting != null && outputSetting.outputDir != null
                    && outputSetting.outputDir.length() > 0) {
                // The second argument to outputMapToPNG is passed as false here and in the
                // fallback branch below.
                isGenerate = superMap.outputMapToPNG(outputSetting.outputDir
                        + allName, false);
                // The URL is returned even when isGenerate is false. Only an exception leaves
                // imageUri null.
                imageUri = outputSetting.url + allName;
            } else {
                Logger.debug(resource
                        .getMessage("OverviewContainer.outputImage.photographPath.lawLess"));
                // When no usable output setting is configured, the server's default output setting
                // is used for both the path and the URL.
                isGenerate = superMap.outputMapToPNG(
                        serverInfo.defaultOutputSetting.outputDir + allName,
                        false);
                imageUri = serverInfo.defaultOutputSetting.url + allName;
            }

            if (!isGenerate) {
                Logger
                        .warning(resource
                                .getMessage(
                                        "OverviewContainer.outputImage.createImage.fail",
                                        serverInfo.defaultOutputSetting.outputDir
                                                + allName));
            } else {
                Logger.debug(resource
                        .getMessage("OverviewContainer.outputImage.createImage.complete"));
            }
        } catch (Exception ex) {
            String exMessage = ex.getMessage();
            com.torrerio.services.utility.logging.Logger
                    .warning(resource
                            .getMessage("OverviewContainer.outputImage.createImage.exception")
                            + exMessage);
        }
        return imageUri;
    }

    /**
     * 近距离显示指定地理范围的地图画面。
     */
    public MapImage viewByBounds(Rect2D bounds, MapParam returnMapParam) {
        String exMessage = "";
        final String exceptionSign = "viewByBounds发生异常：";
        com.torrerio.services.utility.logging.Logger.debug(resource
                .getMessage("enter.viewByBounds"),
                com.torrerio.services.utility.logging.LogType.FILE, logName);

        if (returnMapParam == null) {
            exMessage = resource.getMessage("MapContainer.getMapImage.MapParam.null");
            Logger.warning(exceptionSign + exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }

        if (returnMapParam.viewer == null || !returnMapParam.viewer.isValid()) {
            exMessage = resource.getMessage("MapContainer.getMapImage.MapParam.viewer.invalid");
            Logger.warning(exceptionSign + exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }

        if (returnMapParam.mapName == null || returnMapParam.mapName.length() == 0) {
            exMessage = resource.getMessage("MapContainer.getMapImage.MapParam.mapName.invalid");
            Logger.warning(exceptionSign + exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }

        if (bounds == null || !bounds.isValid()) {
            exMessage = resource.getMessage("MapContainer.viewBounds.mapRect.invalid");
            Logger.warning(exceptionSign + exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }

        if (returnMapParam.layerCollection == null || returnMapParam.layerCollection.getCount() == 0) {
            exMessage = resource.getMessage("MapContainer.getMapImage.MapParam.layerCollection.invalid");
            Logger.warning(exceptionSign + exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }

        // The hooks and standardizeMapParam work on this copy, while the caller's returnMapParam
        // is what the cache lookup uses and what a cache hit returns.
        MapParam mapParam = new MapParam(returnMapParam);
        MapParam mapParamfinallyResult;

        // handleBeforeCommand 可取消本次出图，并可给出已有的地图图片
        boolean cancel = false;
        MapImage mapImage = null;
        HashMap hm = this.handleBeforeCommand(mapParam);
        // Only a value equal to Boolean.TRUE cancels. A missing key or any other value lets
        // rendering go ahead.
        Object objCancel = hm.get("cancel");
        if (Boolean.TRUE.equals(objCancel)) {
            cancel = ((Boolean) objCancel).booleanValue();
        }
        // A hook may supply an image. It becomes the result when rendering is cancelled, and is
        // otherwise overwritten by the rendered one.
        Object objMapImage = hm.get("mapImage");
        if (objMapImage != null) {
            mapImage = (MapImage) objMapImage;
        }
        if (!cancel) {
            mapParam = standardizeMapParam(mapParam);
            // A cache hit returns at once. It skips the lock, handleAfterCommand and the exit log,
            // and its MapImage carries only the URL and the caller's parameters.
            boolean isCache = returnMapParam.isUsingCache();
            if (isCache) {
                MapImage exsitingImage = cacheManager.mapExisted(returnMapParam, this.defaultMapParam);
                if (exsitingImage != null) {
                    MapImage image = new MapImage();
                    image.mapUrl = exsitingImage.mapUrl;
                    image.returnMapParam = returnMapParam;
                    return image;
                }
            }
            try {
                // Unlike viewByScale, the hooks and the cache check here run outside the lock.
                // Only the steps that change and render the shared map are serialized.
                imgLock.lock();
                setMapStatus(mapParam);
                // 设置地图显示范围
                superMap.setViewBounds(new com.torrerio.data.Rectangle2D(
                        bounds.leftBottom.x, bounds.leftBottom.y,
                        bounds.rightTop.x, bounds.rightTop.y));
                // The requested bounds and rectify type are recorded before getMapStatus, so the
                // returned parameters reflect how the view was fixed.
                mapParam.viewBounds = new Rect2D(bounds);
                mapParam.rectifyType = MapParam.RectifyType.BYVIEWBOUNDS;
                // 更新地图参数
                mapParamfinallyResult = getMapStatus(mapParam);
                this.handleBeforeOutputImage(mapParamfinallyResult);
                mapImage = this.outputImage(mapParamfinallyResult);
            } finally {
                imgLock.unlock();
            }
        }
        // handleAfterCommand also runs when the request was cancelled, and may receive null if no
        // hook supplied an image.
        mapImage = this.handleAfterCommand(mapImage);
        com.torrerio.services.utility.logging.Logger.debug(resource
                .getMessage("exit.viewByBounds"),
                com.torrerio.services.utility.logging.LogType.FILE, logName);

        return mapImage;
    }

    public MapImage viewByScale(Point2D center, double mapScale, MapParam returnMapParam) {
        String exMessage = "";
        final String exceptionSign = "viewByScale发生异常：";
        com.torrerio.services.utility.logging.Logger.debug(resource
                .getMessage("enter.viewByScale"),
                com.torrerio.services.utility.logging.LogType.FILE, logName);

        if (returnMapParam == null) {
            exMessage = resource.getMessage("MapContainer.getMapImage.MapParam.null");
            Logger.warning(exceptionSign + exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        if (center == null) {
            exMessage = resource.getMessage("MapContainer.pan.MapParam.center.null");
            Logger.warning(exceptionSign + exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        // Zero and negative scales are rejected. Any positive value is passed on to the map as is.
        if (mapScale <= 0) {
            exMessage = resource.getMessage("MapContainer.viewByScale.scale.lessThanZero");
            Logger.warning(exceptionSign + exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        if (returnMapParam.viewer == null || !returnMapParam.viewer.isValid()) {
            exMessage = resource.getMessage("MapContainer.getMapImage.MapParam.viewer.invalid");
            Logger.warning(exceptionSign + exMessage, com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        if (returnMapParam.mapName == null || returnMapParam.mapName.length() == 0) {
            exMessage = resource.getMessage("MapContainer.getMapImage.MapParam.mapName.invalid");
            Logger.warning(exceptionSign + exMessage, com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        if (returnMapParam.layerCollection == null || returnMapParam.layerCollection.getCount() == 0) {
            exMessage = resource.getMessage("MapContainer.getMapImage.MapParam.layerCollection.invalid");
            Logger.warning(exceptionSign + exMessage, com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }

        MapParam mapParam = new MapParam(returnMapParam);
        MapParam mapParamFinallyResult;
        MapImage mapImage = null;
        try {
            // Here the lock covers the before and after hooks as well as rendering, so hook code
            // runs one request at a time.
            imgLock.lock();
            boolean cancel = false;
            HashMap hm = handleBeforeCommand(mapParam);
            Object objCancel = hm.get("cancel");
            if (Boolean.TRUE.equals(objCancel)) {
                cancel = ((Boolean) objCancel).booleanValue();
            }
            Object objMapImage = hm.get("mapImage");
            if (objMapImage != null) {
                mapImage = (MapImage) objMapImage;
            }

            if (!cancel) {
                mapParam = standardizeMapParam(mapParam);
                setMapStatus(mapParam);
                com.torrerio.data.Point2D superMapCenterPoint = new com.torrerio.data.Point2D(center.x, center.y);
                // 设置地图中心点
                superMap.setCenter(superMapCenterPoint);
                double superMapScale = mapScale;
                // 设置地图缩放比例尺
                superMap.setScale(superMapScale);
                // 更新地图参数
                mapParam.center = new Point2D(center);
                mapParam.mapScale = mapScale;
                mapParam.rectifyType = MapParam.RectifyType.BYCENTERANDMAPSCALE;
                mapParamFinallyResult = getMapStatus(mapParam);
                this.handleBeforeOutputImage(mapParamFinallyResult);
                mapImage = this.outputImage(mapParamFinallyResult);
            }
            mapImage = this.handleAfterCommand(mapImage);
        } finally {
            imgLock.unlock();
        }
        Logger.debug(resource.getMessage("exit.viewByScale"),
                com.torrerio.services.utility.logging.LogType.FILE, logName);
        return mapImage;
    }

    /**
     * 将地图投影坐标反算为经、纬度坐标的方法 <br/>
     */
    public Point2D[] mapToLatLongCoords(Point2D mapCoords[],
                                        PJCoordSysType pjTo) throws Exception {
        String exMessage = null;
        com.torrerio.services.utility.logging.Logger.debug(resource
                        .getMessage("MapContainer.mapToLatLongCoords.enter.latLongToMapCoords"),
                com.torrerio.services.utility.logging.LogType.FILE, logName);
        String getPjTo = "";
        if (mapCoords == null) {
            exMessage = resource
                    .getMessage("MapContainer.mapToLatLongCoords.mapCoords.null");
            com.torrerio.services.utility.logging.Logger.warning(
                    exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        if (mapCoords.length == 0) {
            exMessage = resource
                    .getMessage("MapContainer.mapToLatLongCoords.mapCoords.length.null");
            com.torrerio.services.utility.logging.Logger.warning(exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        if (pjTo == null) {
            exMessage = resource
                    .getMessage("MapContainer.mapToLatLongCoords.pjCoordSysType.null");
            com.torrerio.services.utility.logging.Logger.warning(exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        PrjCoordSys prjCoordsys = new PrjCoordSys();
        // The requested system is looked up in the library enum by its name. A name the library
        // does not know yields null and ends in the exception below, not in a default projection.
        com.torrerio.data.Enum superMapPJCoordSysType = com.torrerio.data.PrjCoordSysType
                .parse(com.torrerio.data.PrjCoordSysType.class, pjTo.getName());
        if (superMapPJCoordSysType != null) {
            prjCoordsys
                    .setType((PrjCoordSysType) superMapPJCoordSysType);
            Point2Ds point2Ds = new Point2Ds();
            // Null entries are skipped, so the result can be shorter than the input and indexes do
            // not line up. For example, the input [p0, null, p2] gives two points, which
            // correspond to p0 and p2.
            for (int i = 0; i < mapCoords.length; i++) {
                if (mapCoords[i] != null) {
                    com.torrerio.data.Point2D point2D = new com.torrerio.data.Point2D(
                            mapCoords[i].x, mapCoords[i].y);
                    point2Ds.add(point2D);
                }
            }
            // Inverse converts the points inside point2Ds in place. The results are read back from
            // that same collection.
            Boolean result = CoordSysTranslator.inverse(point2Ds, prjCoordsys);
            // A false result is turned into an exception. No partial result is ever returned.
            if (result) {
                int pCount = point2Ds.getCount();
                // The result array is sized by the converted point count, not by the input length.
                Point2D transformedPoints[] = new Point2D[pCount];
                for (int i = 0; i < pCount; i++) {
                    com.torrerio.data.Point2D point2D = point2Ds.getItem(i);
                    if (point2D != null) {
                        transformedPoints[i] = new Point2D(point2D.getX(),
                                point2D.getY());
                    }
                }
                com.torrerio.services.utility.logging.Logger
                        .debug(resource
                                        .getMessage("MapContainer.mapToLatLongCoords.exit.latLongToMapCoords"),
                                com.torrerio.services.utility.logging.LogType.FILE,
                                logName);
                return transformedPoints;
            } else {
                exMessage = resource
                        .getMessage("MapContainer.mapToLatLongCoords.inverse.false");
                Logger.warning(
                        resource.getMessage(
                                "MapContainer.mapToLatLongCoords.exception",
                                exMessage),
                        com.torrerio.services.utility.logging.LogType.FILE,
                        logName);
                throw new Exception(exMessage);
            }
        } else {
            exMessage = resource
                    .getMessage("MapContainer.mapToLatLongCoords.fail",
                            pjTo.getName());
            com.torrerio.services.utility.logging.Logger.warning(
                    exMessage,
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new Exception(exMessage);

        }

    }

    /**
     * 对我们常见的经、纬度坐标进行各种常用地图投影的投影转换的方法 <br/>
     * 默认向正向投影转换 <br/>
     */
    public Point2D[] latLongToMapCoords(Point2D latLongCoords[],
                                        PJCoordSysType pjTo) throws Exception {
        String exMessage = null;
        com.torrerio.services.utility.logging.Logger.debug(resource
                        .getMessage("MapContainer.latLongToMapCoords.enter.latLongToMapCoords"),
                com.torrerio.services.utility.logging.LogType.FILE, logName);

        String getPjTo = "";
        if (latLongCoords == null) {
            exMessage = resource
                    .getMessage("MapContainer.latLongToMapCoords.mapCoords.null");
            com.torrerio.services.utility.logging.Logger.warning(
                    resource.getMessage(
                            "MapContainer.latLongToMapCoords.exception",
                            exMessage),
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        if (latLongCoords.length == 0) {
            exMessage = resource
                    .getMessage("MapContainer.latLongToMapCoords.mapCoords.length.null");
            com.torrerio.services.utility.logging.Logger.warning(
                    resource.getMessage(
                            "MapContainer.latLongToMapCoords.exception",
                            exMessage),
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        if (pjTo == null) {
            exMessage = resource
                    .getMessage("MapContainer.latLongToMapCoords.pjCoordSysType.null");
            com.torrerio.services.utility.logging.Logger.warning(
                    resource.getMessage(
                            "MapContainer.latLongToMapCoords.exception",
                            exMessage),
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new IllegalArgumentException(exMessage);
        }
        PrjCoordSys prjCoordsys = new PrjCoordSys();
        // As in mapToLatLongCoords, the target system must match a library enum name. Otherwise
        // the call fails with an exception.
        com.torrerio.data.Enum superMapPJCoordSysType = PrjCoordSysType.parse(
                PrjCoordSysType.class, pjTo.getName());
        if (superMapPJCoordSysType != null) {
            prjCoordsys.setType((PrjCoordSysType) superMapPJCoordSysType);
            Point2Ds point2Ds = new Point2Ds();
            // Null input points are dropped here too, so the output may be shorter than
            // latLongCoords and shifted relative to it.
            for (int i = 0; i < latLongCoords.length; i++) {
                if (latLongCoords[i] != null) {
                    com.torrerio.data.Point2D point2D = new com.torrerio.data.Point2D(
                            latLongCoords[i].x, latLongCoords[i].y);
                    point2Ds.add(point2D);
                }
            }
            // Forward projects the points inside point2Ds in place. A false result raises an
            // exception rather than returning the unconverted coordinates.
            Boolean result = CoordSysTranslator.forward(point2Ds, prjCoordsys);
            if (result) {
                int pCount = point2Ds.getCount();
                Point2D transformedPoints[] = new Point2D[pCount];
                for (int i = 0; i < pCount; i++) {
                    com.torrerio.data.Point2D point2D = point2Ds.getItem(i);
                    if (point2D != null) {
                        transformedPoints[i] = new Point2D(point2D.getX(),
                                point2D.getY());
                    }
                }
                com.torrerio.services.utility.logging.Logger
                        .debug(resource
                                        .getMessage("MapContainer.latLongToMapCoords.exit.latLongTomapCoords"),
                                com.torrerio.services.utility.logging.LogType.FILE,
                                logName);
                return transformedPoints;
            } else {
                exMessage = resource
                        .getMessage("MapContainer.latLongToMapCoords.CoordSystranslator.forward.false");
                Logger.warning(
                        resource.getMessage(
                                "MapContainer.latLongToMapCoords.exception",
                                exMessage),
                        com.torrerio.services.utility.logging.LogType.FILE,
                        logName);
                throw new Exception(exMessage);
            }
        } else {
            exMessage = resource
                    .getMessage("MapContainer.latLongToMapCoords.notsustain.projection",
                            pjTo.getName());
            com.torrerio.services.utility.logging.Logger.warning(
                    resource.getMessage(
                            "MapContainer.latLongToMapCoords.exception",
                            exMessage),
                    com.torrerio.services.utility.logging.LogType.FILE, logName);
            throw new Exception(exMessage);

        }
    }

/**
 * Measures lengths and areas on the held map. Longitude/latitude input is first projected to a
 * local projection built around the input, so results come out in linear units and not in degrees.
 */
	/** * 用于存储地图对象 */
	
	/**
	 * 输出日志的目标
	 */
	

	// region 长度量算
	/**
	 * <p>
	 * Title: supermap.services.MapContainer.measureDistance
	 * </p>
	 * <p>
	 * Description: 量算空间长度
	 * </p>
	 * 
	 * @param points
	 *            空间长度量算的坐标点
	 * @param measureParam
	 *            量算参数,通过这个参数的expectedUnit属性来获取量算结果的单位
	 * @return 返回量算得到的空间长度
	 * @exception Exception
	 *                空间长度量算失败时抛出异常。
	 */
	public MeasureResult measureDistance(Point2D[] points, MeasureParam measureParam) throws Exception {
		MeasureResult result = new MeasureResult();
		double distance = 0.0;
		boolean success = false;// 投影转换是否成功
		String prjFileName = "";
		String temp = "";
		PrjCoordSys source; // 源坐标系
		PrjCoordSys target = null; // 目标坐标系
		GeoLine geoLine; // GeoLine
		String strMsg = "";
		Logger.debug(resource.getMessage("MapContainer.measureDistance.enter.measureDistance"), LogType.FILE, logName);

		// All argument checks run before handleBeforeCommand, so bad input throws
		// IllegalArgumentException without ever reaching the before/after command handling.
		if (null == points) {
			strMsg = resource.getMessage("MapContainer.measureDistance.points.null");
			Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
					logName);
			throw new IllegalArgumentException(strMsg);
		} else if (points.length < 2) {
			strMsg = resource.getMessage("MapContainer.measureDistance.points.lessThanTwo");
			Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
					logName);
			throw new IllegalArgumentException(strMsg);
		} else if (measureParam == null) {
			strMsg = resource.getMessage("MapContainer.measureDistance.measureParam.null");
			Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
					logName);
			throw new IllegalArgumentException(strMsg);
		} else {
			// A single null element rejects the whole call, so no partial line is ever measured.
			for (int i = 0; i < points.length; i++) {
				if (null == points[i]) {
					strMsg = resource.getMessage("MapContainer.measureDistance.point2D.null");
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg),
							LogType.FILE, logName);
					throw new IllegalArgumentException(strMsg);
				}
			}
		}

		// Measuring is skipped only when the returned map holds Boolean.TRUE under "cancel". A
		// missing entry or any other value lets it run. When it is skipped, the result keeps its
		// default distance, and handleAfterCommand still runs.
		HashMap status = handleBeforeCommand(null);
		boolean cancel = Boolean.TRUE.equals(status.get("cancel"));// 量算取消
		if (!cancel) {
			Point2Ds point2Ds = new Point2Ds();
			for (int i = 0; i < points.length; i++) {
				if (null != points[i]) {
					point2Ds.add(new com.torrerio.data.Point2D(points[i].x, points[i].y));
				}
			}
			// 复制量算参数
			MeasureParam targetMeasureParam = new MeasureParam(measureParam);
			// region 等距方位投影
			source = superMap.getPrjCoordSys();
			// The target keeps the map's geographic coordinate system and only swaps in an
			// equidistant azimuthal projection. Datum and ellipsoid therefore match the source,
			// and the forward conversion is a pure projection.
			target = new PrjCoordSys();
			Projection projection = new Projection();
			projection.setType(ProjectionType.PRJ_EQUIDISTANT_AZIMUTHAL);
			target.setProjection(projection);
			target.setGeoCoordSys(source.getGeoCoordSys());

			// This line exists only to get the bounds of the raw input points. Its center becomes
			// the projection origin, so it has to be read before the points are converted.
			geoLine = new GeoLine();
			geoLine.addPart(point2Ds);
			com.torrerio.data.Point2D geoLineCenter = geoLine.getBounds().getCenter();
			PrjParameter prjParameter = new PrjParameter();
			// The origin is the center of the bounding box in source coordinates. For example,
			// points (100, 30) and (110, 40) give central meridian 105 and central parallel 35.
			// Distances near the origin are then kept true.
			prjParameter.setCentralMeridian(geoLineCenter.getX());
			prjParameter.setCentralParallel(geoLineCenter.getY());
			target.setPrjParameter(prjParameter);
			// endregion

			// region source
			if (source == null) {
				strMsg = resource.getMessage("MapContainer.measureDistance.projectionFrame.null");
				Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
						logName);
				throw new Exception(strMsg);
			} else if (null == source.getType()) {
				strMsg = resource.getMessage("MapContainer.measureDistance.prjCoordSys.getType.null", superMap.getName());
				Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
						logName);
				throw new Exception(strMsg);
			}
			// endregion

			// 如果原坐标系为经纬度坐标系,将点集转换到等距方位投影系下。
			if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(source.getType())) {
				try {
					@SuppressWarnings("deprecation")
					boolean isTrans = CoordSysTranslator.forward(point2Ds, target);
					success = isTrans;
				} catch (Exception e) {
					strMsg = Tool.getExceptionMsg(resource.getMessage("MapContainer.measureDistance.Forward.exception"), e);
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
							logName);
					throw new Exception(strMsg);
				}
				// A conversion that returns false is treated the same as one that throws. Both
				// stop the measurement with an exception.
				if (!success) {
					strMsg = resource.getMessage("MapContainer.measureDistance.projectionConversion.fail", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
							logName);
					throw new Exception(strMsg);
				}
			}

			// 计算线对象的长度
			geoLine = new GeoLine();
			geoLine.addPart(point2Ds);
			distance = geoLine.getLength();
			geoLine.dispose();

			// 当进行投影变换后，根据投影坐标系单位和预期单位计算结果.
			if (success) {
				Unit unit = target.getDistanceUnit();
				if (null == unit) {
					strMsg = resource.getMessage("MapContainer.measureDistance.unit.null",
							PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
							logName);
					throw new Exception(strMsg);
				}
				// 投影坐标系单位为degree时不支持；预期单位为空或为degree时抛出异常，否则换算成预期单位，不支持的预期单位抛出异常。
				if (unit.equals(Unit.DEGREE)) {
					strMsg = resource.getMessage("MapContainer.measureDistance.notsustain.unit", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
							logName);
					throw new Exception(strMsg);
				} else {
					if (targetMeasureParam.expectedUnit == null || targetMeasureParam.expectedUnit.equals(Units.DEGREE)) {
						Logger.warning(resource.getMessage("MapContainer.measureDistance.measureParam.expectedUnit.null"),
								LogType.FILE, logName);
						distance = distance * ((double) unit.value() / (double) Unit.METER.value());
						throw new Exception(temp);
					} else {
						// The requested unit is matched to the data-library Unit by name. A name
						// with no match is reported as an unsupported unit.
						Unit expectedUnit = (Unit) Unit.parse(Unit.class, targetMeasureParam.expectedUnit.getName());
						if (expectedUnit == null) {
							strMsg = resource.getMessage("MapContainer.measureDistance.notsustain.unit", targetMeasureParam.expectedUnit.getName());
							Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
									logName);
							throw new Exception(strMsg);
						} else {
							// The length is scaled by the ratio of the two unit values, source
							// unit over requested unit.
							distance = distance * ((double) unit.value() / (double) expectedUnit.value());
						}
					}
				}
			} else {
				// 原坐标系不是经纬度坐标系时，根据原坐标系的单位和预期单位计算结果.
				Unit source_unit = source.getDistanceUnit();
				// The requested unit is used only when the map unit is known, the map unit is not
				// degrees, and the requested unit is not degrees. Otherwise the length is scaled
				// toward meters.
				if (null != source_unit && !source_unit.equals(Units.DEGREE) && !Units.DEGREE.equals(targetMeasureParam.expectedUnit)) {
					distance = distance * (source_unit.value() / targetMeasureParam.expectedUnit.value());
				} else {
					Logger.warning(
							resource.getMessage("MapContainer.measureDistance.measureParam.expectedUnit.null"),
							LogType.FILE, logName);
					distance = distance * (source_unit.value() / Units.METER.value());
				}
			}
			result.distance = distance;
		}
		handleAfterCommand(null);
		Logger.debug(resource.getMessage("MapContainer.measureDistance.exit.measureDistance"), LogType.FILE, logName);
		return result;
	}
	// endregion

	// region 面积量算
	/**
	 * <p>
	 * Title: supermap.services.MapContainer.measureArea
	 * </p>
	 * <p>
	 * Description: 面量算，points存储的是多边形的顶点。地图坐标系为经纬度坐标系时，先将顶点转换到Albers投影下再计算面积，
	 * 然后根据坐标系单位和预期量算单位换算结果。
	 * </p>
	 * 
	 * @param points
	 *            多边形的二维顶点
	 * @param measureParam
	 *            量算所要得到结果的单位。例如：米、千米等。
	 * @return 量算得到的面积
	 * @exception Exception
	 *                量算面积失败时抛出异常。
	 */
	public MeasureResult measureArea(Point2D[] points, MeasureParam measureParam) throws Exception {
		// Same flow as measureDistance, but the local projection is Albers equal-area, so areas
		// survive the conversion.
		MeasureResult result = new MeasureResult();
		double dblArea = 0.0;// 面积
		boolean success = false;// 投影转换是否成功
		String prjFileName = "";
		String temp = "";
		PrjCoordSys prjCoordSys;// 地图坐标系
		PrjCoordSys target_prjCoordSys;// 目标坐标系
		GeoRegion geoRegion;// 几何形面对象
		String strMsg = "";
		Logger.debug(resource.getMessage("MapContainer.measureArea.enter.measureArea"), LogType.FILE, logName);

		if (null == points) {
			strMsg = resource.getMessage("MapContainer.measureArea.points.null");
			Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else if (points.length < 3) {
			strMsg = resource.getMessage("MapContainer.measureArea.points.lessThanThree");
			Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else if (measureParam == null) {
			strMsg = resource.getMessage("MapContainer.measureArea.measureParam.null");
			Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else {
			for (int i = 0, count = points.length; i < count; i++) {
				if (null == points[i]) {
					strMsg = resource.getMessage("MapContainer.measureArea.Point2D.null");
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new IllegalArgumentException(strMsg);
				}
			}
		}

		// The same cancel rule as the length measurement applies. A cancelled call returns the
		// default area but still runs handleAfterCommand.
		HashMap status = handleBeforeCommand(null);
		boolean cancel = Boolean.TRUE.equals(status.get(("cancel")));// 量算取消

		if (!cancel) {
			// 传递过来的Point2D对应的多边形的顶点
			Point2Ds point2Ds = new Point2Ds();
			for (int i = 0, count = points.length; i < count; i++) {
				if (null != points[i]) {
					point2Ds.add(new com.torrerio.data.Point2D(points[i].x, points[i].y));
				}
			}

			double pointBarycentre = 0;
			MeasureParam targetMeasureParam = new MeasureParam(measureParam);

			// region Albers 等积圆锥投影目标坐标系
			prjCoordSys = superMap.getPrjCoordSys();

			// 多边形的区域对象
			geoRegion = new GeoRegion();
			// This region exists only to get the bounds of the unconverted vertices, which fix the
			// Albers parameters.
			geoRegion.addPart(point2Ds);
			Rectangle2D geoRegionBounds = geoRegion.getBounds();

			// 创建坐标系
			PrjParameter prjParameter = new PrjParameter();
			// The standard parallels are the southern and northern edges of the bounding box, and
			// the central meridian is its horizontal center. For example, a box from 20 to 50
			// latitude and 100 to 120 longitude gives parallels 20 and 50 and meridian 110, which
			// keeps distortion low inside the polygon.
			prjParameter.setCentralMeridian(geoRegionBounds.getCenter().getX());
			prjParameter.setStandardParallel1(geoRegionBounds.getBottom());
			prjParameter.setStandardParallel2(geoRegionBounds.getTop());
			Projection projection = new Projection();
			projection.setType(ProjectionType.PRJ_ALBERS);
			target_prjCoordSys = new PrjCoordSys(prjCoordSys.getGeoCoordSys(), projection, prjParameter, ("albers"));
			// endregion

			// region 地图坐标系
			if (prjCoordSys == null) {
				strMsg = resource.getMessage("MapContainer.measureArea.mapProjection.null");
				Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
				throw new Exception(strMsg);
			} else if (null == prjCoordSys.getType()) {
				strMsg = resource.getMessage("MapContainer.measureArea.prjCoordSys.getType.null", superMap.getName());
				Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
				throw new Exception(strMsg);
			}
			// endregion

			// region 当前的源投影：经纬度投影，坐标转化
			if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.getType())) {
				try {
					@SuppressWarnings("deprecation")
					boolean isTrans = CoordSysTranslator.forward(point2Ds, target_prjCoordSys);
					success = isTrans;
				} catch (Exception e) {
					strMsg = Tool.getExceptionMsg(resource.getMessage("MapContainer.measureArea.CoordSysTranslator.Forward.exception"), e);
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
				if (!success) {
					strMsg = resource.getMessage("MapContainer.measureArea.projectionConversion.fail");
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
			}
			// endregion

			// 计算面对象的面积
			geoRegion = new GeoRegion();
			geoRegion.addPart(point2Ds);
			dblArea = geoRegion.getArea();
			geoRegion.dispose();
			
			// 当进行投影变换后，根据投影坐标系单位和预期单位计算结果.
			if (success) {
				Unit unit = target_prjCoordSys.getDistanceUnit();
				if (null == unit) {
					strMsg = resource.getMessage("MapContainer.measureArea.PrjCoordSysType.PCS_WORLD_ROBINSON.name.null", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
				// 投影坐标系单位为degree时不支持；预期单位为空或为degree时按米计算，否则换算成预期单位，不支持的预期单位抛出异常。
				if (unit.equals(Unit.DEGREE)) {
					strMsg = resource.getMessage("MapContainer.measureArea.Projection.notsustain.unit", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				} else {
					if (targetMeasureParam.expectedUnit == null || targetMeasureParam.expectedUnit.equals(Units.DEGREE)) {
						Logger.warning(resource.getMessage("MapContainer.measureArea.measureParam.expectedUnit.null"),	LogType.FILE, logName);
						dblArea = dblArea * ((double) Unit.METER.value() / (double) unit.value());
					} else {
						Unit expectedUnit = (Unit) Unit.parse(Unit.class, targetMeasureParam.expectedUnit.getName());
						if (expectedUnit == null) {
							strMsg = resource.getMessage("MapContainer.measureArea.notsustain.unit", targetMeasureParam.expectedUnit.getName());
							Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE,logName);
							throw new Exception(strMsg);
						} else {
							// An area scales by the square of the length ratio. A length ratio of
							// 1000 gives an area factor of 1,000,000.
							dblArea = dblArea
									* Math.pow(((double) unit.value()) / (double) expectedUnit.value(), 2.0);
						}
					}
				}
			} else {
				// 原坐标系不是经纬度坐标系时，根据原坐标系的单位和预期单位计算结果.
				Unit source_unit = prjCoordSys.getDistanceUnit();
				// The requested unit is used only when the map unit is known and neither the map
				// unit nor the requested unit is degrees. Otherwise the squared scaling is toward
				// meters.
				if (null != source_unit && !source_unit.equals(Units.DEGREE) && !Units.DEGREE.equals(targetMeasureParam.expectedUnit)) {
					dblArea = dblArea * Math.pow(((double) source_unit.value()) / (double) targetMeasureParam.expectedUnit.value(), 2.0);
				} else {
					Logger.warning(resource.getMessage("MapContainer.measureArea.measureParam.expectedUnit.null"),LogType.FILE, logName);
					dblArea = dblArea * Math.pow(((double) source_unit.value()) / (double) Units.METER.value(), 2.0);
				}
			}
			result.area = dblArea;
		}
		handleAfterCommand(null);
		Logger.debug(resource.getMessage("MapContainer.measureArea.exit.measureArea"), LogType.FILE, logName);
		return result;
	}

	/**
	 * <p>
	 * Title: supermap.services.MapContainer.measureArea
	 * </p>
	 * <p>
	 * Description: 面量算，根据面几何对象的各部分构造区域对象计算面积；地图坐标系为经纬度坐标系时，先转换到Albers投影下再计算。
	 * </p>
	 * 
	 * @param geometry
	 *            几何对象，必须为面类型
	 * @param measureParam
	 *            量算所要得到结果的单位。例如：米、千米等。
	 * @return 量算得到的面积
	 * @exception Exception
	 *                量算面积失败时抛出异常。
	 */
	public MeasureResult measureArea(com.torrerio.services.commontypes.Geometry geometry, MeasureParam measureParam) throws Exception {
		// Measures the area of a polygon geometry that may have several parts, such as rings. Each
		// part becomes one part of a single region.
		MeasureResult result = new MeasureResult();
		double dblArea = 0.0;// 面积
		boolean success = false;// 投影转换是否成功
		String prjFileName = "";
		String temp = "";
		PrjCoordSys prjCoordSys;// 地图坐标系
		PrjCoordSys target_prjCoordSys = null;// 目标坐标系
		GeoRegion geoRegion;// 几何形面对象
		String strMsg = "";
		Logger.debug(resource.getMessage("MapContainer.measureArea.enter.measureAreaByGeometry.geometry"), LogType.FILE, logName);

		if (null == geometry) {
			strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.points.null");
			Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else if (!geometry.feature.equals(FeatureType.POLYGON)) {
			strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.geometry.isNotPolygon");
			Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE,logName);
			throw new IllegalArgumentException(strMsg);
		} else if (measureParam == null) {
			strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.measureParam.null");
			Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else {
			// Every vertex in the flat point array must be non-null before any part is assembled.
			for (int i = 0, count = geometry.point2Ds.length; i < count; i++) {
				if (null == geometry.point2Ds[i]) {
					strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.Point2D.null");
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new IllegalArgumentException(strMsg);
				}
			}
		}

		// The same cancel rule applies. A cancelled call returns the default area and still runs
		// handleAfterCommand.
		HashMap status = handleBeforeCommand(null);
		boolean cancel = Boolean.TRUE.equals(status.get("cancel"));// 量算取消

		if (!cancel) {
			MeasureParam targetMeasureParam = new MeasureParam(measureParam);

			// 获取地图坐标系
			prjCoordSys = superMap.getPrjCoordSys();

			// region 通过geometry创建几何对象
			// 得到几何对象的区域面
			geoRegion = new GeoRegion();
			// parts holds the number of points in each part, and the vertices are read one after
			// another from the flat array. For example, parts {4, 3} uses indices 0 to 3 for the
			// first part and 4 to 6 for the second. The sum of parts must not exceed the length of
			// point2Ds.
			for (int i = 0, geoPointIndex = 0; i < geometry.parts.length; i++) {
				int geoPartCount = geometry.parts[i];// 当前部分的点的个数
				Point2Ds point2Ds = new Point2Ds();
				Point2D firstPoint2d = null;
				for (int j = 0; j < geoPartCount; j++, geoPointIndex++) {
					Point2D geometryPoint2D = geometry.point2Ds[geoPointIndex];
					if (0 == j) {
						firstPoint2d = geometryPoint2D;
					}
					point2Ds.add(new com.torrerio.data.Point2D(geometryPoint2D.x, geometryPoint2D.y));
				}
				// Repeating the first vertex closes each ring explicitly before it becomes a
				// region part.
				point2Ds.add(new com.torrerio.data.Point2D(firstPoint2d.x, firstPoint2d.y));// 添加首点
				geoRegion.addPart(point2Ds);
			}
			// endregion

			// region 以区域对象的范围构造 Albers 投影坐标系
			Rectangle2D geoRegionBounds = geoRegion.getBounds();
			// 得到参数
			PrjParameter prjParameter = new PrjParameter();
			prjParameter.setCentralMeridian(geoRegionBounds.getCenter().getX());
			prjParameter.setStandardParallel1(geoRegionBounds.getBottom());
			prjParameter.setStandardParallel2(geoRegionBounds.getTop());
			// 投影方式
			Projection projection = new Projection();
			projection.setType(ProjectionType.PRJ_ALBERS);
			target_prjCoordSys = new PrjCoordSys(prjCoordSys.getGeoCoordSys(), projection, prjParameter, ("albers"));
			// endregion

			// region 地图坐标系
			if (prjCoordSys == null) {
				strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.mapProjection.null");
				Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
				throw new Exception(strMsg);
			} else if (null == prjCoordSys.getType()) {
				strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.prjCoordSys.getType.null", superMap.getName());
				Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
				throw new Exception(strMsg);
			}
			// endregion

			// region 当前的源投影：经纬度投影，坐标转化并计算面积
			if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.getType())) {
				try {
					// 将各部分转换到 Albers 投影下
					GeoRegion newGeoRegion = new GeoRegion();// 投影后的面对象
					// Each part is copied into a new collection before conversion, so the
					// conversion writes into the copy and not into the source region.
					int partCount = geoRegion.getPartCount();
					for (int i = 0; i < partCount; i++) {
						Point2Ds point2Ds = new Point2Ds();
						Point2Ds point2Ds_geoRegion = geoRegion.getPart(i);
						int element = point2Ds_geoRegion.getCount();

						for (int j = 0; j < element; j++) {
							point2Ds.add(new com.torrerio.data.Point2D(point2Ds_geoRegion.getItem(j).getX(), point2Ds_geoRegion.getItem(j).getY()));
						}
						// 添加首点
						point2Ds.add(new com.torrerio.data.Point2D(point2Ds_geoRegion.getItem(0).getX(), point2Ds_geoRegion.getItem(0).getY()));
						// 坐标转化
						success = CoordSysTranslator.forward(point2Ds, target_prjCoordSys);
						newGeoRegion.addPart(point2Ds);
					}
					// 计算面对象的面积
					dblArea = newGeoRegion.getArea();
					newGeoRegion.dispose();
				} catch (Exception e) {
					strMsg = Tool.getExceptionMsg(resource.getMessage("MapContainer.measureAreaByGeometry.CoordSysTranslator.Forward.exception"), e);
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
				if (!success) {
					strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.projectionConversion.fail");
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
			} else {
				// 非经纬度坐标系直接计算面积
				dblArea = geoRegion.getArea();
			}
			// endregion

			// 当进行投影变换后，根据投影坐标系单位和预期单位计算结果.
			if (success) {
				Unit unit = target_prjCoordSys.getDistanceUnit();
				if (null == unit) {
					strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.PrjCoordSysType.PCS_WORLD_ROBINSON.name.null"
							, PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
				// 投影坐标系单位为degree时不支持；预期单位为空或为degree时按米计算，否则换算成预期单位，不支持的预期单位抛出异常。
				if (unit.equals(Unit.DEGREE)) {
					strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.Projection.notsustain.unit", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				} else {
					if (targetMeasureParam.expectedUnit == null || targetMeasureParam.expectedUnit.equals(Units.DEGREE)) {
						Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.measureParam.expectedUnit.null"), LogType.FILE, logName);
						dblArea = dblArea * ((double) Unit.METER.value() / (double) unit.value());
					} else {
						Unit expectedUnit = (Unit) Unit.parse(Unit.class, targetMeasureParam.expectedUnit.getName());
						if (expectedUnit == null) {
							strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.notsustain.unit", targetMeasureParam.expectedUnit.getName());
							Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
							throw new Exception(strMsg);
						} else {
							// The length ratio between units is squared to convert an area.
							dblArea = dblArea * Math.pow((double) unit.value() / (double) expectedUnit.value(), 2.0);
						}
					}
				}
			} else {
				// 原坐标系不是经纬度坐标系时，根据原坐标系的单位和预期单位计算结果.
				Unit source_unit = prjCoordSys.getDistanceUnit();
				if (null != source_unit && !source_unit.equals(Units.DEGREE) && !Units.DEGREE.equals(targetMeasureParam.expectedUnit)) {
					// The requested unit is used only when the map unit is known and not degrees
					// and the requested unit is not degrees. Otherwise the area is scaled toward
					// square meters.
					dblArea = dblArea * Math.pow(((double) source_unit.value()) / (double) targetMeasureParam.expectedUnit.value(), 2.0);
				} else {
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.measureParam.expectedUnit.null"), LogType.FILE, logName);
					dblArea = dblArea * Math.pow(((double) source_unit.value()) / (double) Units.METER.value(), 2.0);
				}
			}
			result.area = dblArea;
		}
		handleAfterCommand(null);
		Logger.debug(resource.getMessage("MapContainer.measureArea.exit.measureAreaByGeometry"), LogType.FILE, logName);
		return result;
	}

/**
 * <p>
 * Title: MapContainer
 * </p>
 * <p>
 * Description: 打开地图及其数据源的地图容器接口。MapContainer 主要包含两部分功能： 一、装载地图及其数据源； 二、执行基于地图及其数据源的查询操作。
 * </p>
 * 
 */
    
	/**
     * <p>
     * 获取点到已知空间对象的最近距离。
     * </p>
     * 
     * @param geometry 已知空间对象，至少包含一个点。
     * @param distance 已知空间对象的查询半径距离，须大于0。
     * @param maxCount 矢量数据集中距已知空间对象最近的maxCount个空间对象，须大于0。
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。参见
     *        {@link QueryParam} 类型。
     * @return 查询结果集合。参见 {@link ResultSet} 类型。
     */
    public ResultSet findNearest( com.torrerio.services.commontypes.Geometry geometry, double distance,
            int maxCount, QueryParam param )
    {
        ResultSet ret = null;
        com.torrerio.data.Geometry geo = null;
        
        Logger.debug( resource.getMessage( "MapContainer.findNearest.enter.findNearest" ),
                      LogType.FILE,
                      logName );
        //扩展点，用于插件扩展
        HashMap hashMap = handleBeforeCommand( null );
        boolean cancel = Boolean.TRUE.equals( hashMap.get( "cancel" ) );
        
        if ( !cancel )
        {
            if ( null != param )
            {
                param.standardize();
                QueryParam secondParam = new QueryParam( param );
                if ( null != geometry && null != geometry.point2Ds
                         && geometry.point2Ds.length> 0 )
                {
                    geo = convertGeometry( geometry );
                }
                else
                {
                    Logger.warning( resource.getMessage( "MapContainer.findNearest.geometry.illegal" ),
                                    LogType.FILE,
                                    logName );
                }
                
                if ( null != geo )
                {
                	if(distance > 0 && maxCount > 0)
                	{
                		secondParam.expectCount = 100000;
                		secondParam.startRecord = 0;
                		ResultSet found = query(geometry, distance,null,secondParam,0);


                		ArrayList stores = new ArrayList();
                		ArrayList recordIndexes=new ArrayList();
                		ArrayList recordSetIndexes=new ArrayList();
                		
                		if(found != null && found.recordSets != null && found.totalCount>0)
                		{
                			int size=found.totalCount>maxCount?maxCount:found.totalCount;
                			for(int i=0;i<found.recordSets.length;i++)
                			{
                				RecordSet recordSet = found.recordSets[i];
                				if(recordSet !=null && recordSet.records != null )
                				{
                				for(int j=0;j<recordSet.records.length;j++)
                				{
                					Record r = recordSet.records[j];
                					if(r != null && r.shape != null)
                					{
                						com.torrerio.data.Geometry g = convertGeometry(r.shape);
                						if(g != null)
                						{
                						double d = com.torrerio.data.Geometrist.distance(geo, g);
                						if(distance > d)
                						{
                							// 按距离升序插入，只保留最近的size个
                							boolean addOne = false;
                							if(stores.size()>0)
                							{
                							for(int t=0;t<stores.size();t++)
                							{
                								Object ob = stores.get(t);
												if(ob != null) {
												double storeD = Double.parseDouble(ob.toString());
                								if(d <= storeD )
                								{
                									addOne = true;
                									stores.add(t,new Double(d));
                									recordIndexes.add(t,new Integer(j));
                									recordSetIndexes.add(t,new Integer(i));
                									int tempSize = stores.size();
                									if(tempSize > size)
                										{
                										stores.remove(tempSize-1);
                										recordIndexes.remove(tempSize-1);
                										recordSetIndexes.remove(tempSize-1);
                									}
                									
                									break;
                								}
												}
                							}
                							}
                							if(!addOne && stores.size() < size)
                							{
                								stores.add(new Double(d));
                								recordIndexes.add(new Integer(j));
                								recordSetIndexes.add(new Integer(i));
                							}
                						}
                						}
                					}
                				}
                			}
                			}
                			if(stores.size()>0)
                			{
                				
                				HashMap hm=new HashMap();
                				try{
                				int len=stores.size();
                				
                				for(int i=0;i<len;i++)
                				{
                					Object ro = recordSetIndexes.get(i);
                					Object re = recordIndexes.get(i);
                					if(ro != null)
                					{
                					int a=Integer.parseInt(ro.toString());
                					int b=Integer.parseInt(re.toString());
                					Object  ore= hm.get(new Integer(a));
                					if(ore != null && ore instanceof RecordSet)
                					{
                						RecordSet oreInstance = (RecordSet)ore;
                						Record[] r = oreInstance.records;
                						
                						if(r!= null)
                						{
	                						Record[] newOne=new Record[r.length+1];
	                						System.arraycopy(r, 0, newOne, 0,r.length);
	                						if(found.recordSets[a] != null && found.recordSets[a].records !=null)
	                						{
                                                newOne[newOne.length - 1] = found.recordSets[a].records[b];
                                                oreInstance.records = newOne;
	                						}
                							
                						}
                					}         					
                					else
                					{
                						RecordSet temp=new RecordSet();                      						
                						if(found.recordSets[a] != null && found.recordSets[a].records !=null)
                						{
           							temp.layerName=found.recordSets[a].layerName;
           							temp.returnFields=found.recordSets[a].returnFields;
           							temp.returnFieldCaptions=found.recordSets[a].returnFieldCaptions;
           							temp.returnFieldTypes=found.recordSets[a].returnFieldTypes;
       							
             						temp.records=new Record[1];
             						temp.records[0]=found.recordSets[a].records[b];                 
            						}
                						
                						hm.put(new Integer(a),temp);
                					}
                				}
                				}
                				}catch(Exception e)
                				{
                					Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.findNearest.recreate.Resultset.exception" ), e ),
	                                LogType.FILE,
	                                logName );
                				}
                				Collection collection = hm.values();
                				if(collection != null && collection.size() != 0 )
                				{
                					Object[] os = collection.toArray();
                					if(os != null && os.length > 0)
                					{
                						RecordSet[] rs = new RecordSet[os.length];
                						System.arraycopy(os, 0, rs, 0, os.length);
                						found.recordSets = rs;
                						found.totalCount = size;
                						found.currentCount = size;
                						ret = found;
                					}
                						
                				}
                			}
                			else
                			{
                			 Logger.warning( resource.getMessage( "MapContainer.findNearest.findNearst.noResult" ),
		                        LogType.FILE,
		                        logName );
                			}                				
                		}

                	}
                	else
                	{
                		 Logger.warning( resource.getMessage( "MapContainer.findNearest.findNearst.paramIllegal" ),
			                        LogType.FILE,
			                        logName );
                	}
                }
            }
            else
            {
                Logger.warning( resource.getMessage( "MapContainer.findNearest.queryParam.null" ),
                                LogType.FILE,
                                logName );
            }
        }
        
        if ( null == ret )
        {
            ret = new ResultSet();
        }
        //扩展点，用于插件扩展
        handleAfterCommand( null );
        if ( null != geo )
        {
            geo.dispose();
        }
        Logger.debug( resource.getMessage( "MapContainer.findNearest.exit.findNearest" ),
                      LogType.FILE,
                      logName );
        return ret;
    }

    
    // 在各查询数据集（名称形如 数据集@数据源）中查找给定点查询半径内最近的对象
    public ResultSet nearest( com.torrerio.services.commontypes.Geometry geometry, double distance,QueryParam param )
    {
        ResultSet ret = new ResultSet();
        Datasources dsss = this.superWorkspace.getDatasources();
        if ( null != param && null != param.queryLayerParams && null != dsss )
        {
            QueryLayerParam[] queryLayerParams = param.queryLayerParams;
            int length = queryLayerParams.length;
            ret.recordSets = new RecordSet[length];
            for ( int i = 0; i < length; i++ )
            {
                RecordSet rs = null;
                try
                {
                    Dataset dt = null;
                    String dataSourceName = null;
                    String datasetName = null;
                    
                    if ( null != queryLayerParams[i] )
                    {
                        int index = queryLayerParams[i].name.indexOf( '@' );
                        if ( index != -1 )
                        {
                            datasetName = queryLayerParams[i].name.substring( 0, index );
                            dataSourceName = queryLayerParams[i].name.substring( index + 1 );
                            
                        }
                        Datasource dss = dsss.get( dataSourceName );
                        
                        if ( null != dss )
                        {
                            Datasets datasets = dss.getDatasets();
                            if ( null != datasets )
                            {
                                dt = datasets.get( datasetName );
                            }
                        }
                    }
                    if ( null != dt )
                    {
                        String datasetName1 = dt.getName();
                        if ( isVector( dt ) )
                        {
                            if ( !DatasetType.CAD.equals( dt.getType() ) )
                            {
                                String[] fields = null;
                                if ( null != queryLayerParams[i].sqlParam )
                                {
                                    fields = queryLayerParams[i].sqlParam.returnFields;
                                }
                                if ( null != geometry )
                                {
                                    com.torrerio.data.Geometry geometry1 = null;
                                    ArrayList al = new ArrayList();
                                    DatasetVector datasetVector = (DatasetVector) dt;
                                    DatasetType dsType=datasetVector.getType();
                                    if ( DatasetType.POINT.equals( dsType ) ||
                                    		DatasetType.LINE.equals( dsType ) ||
                                    		DatasetType.REGION.equals( dsType )||
                                    		DatasetType.TEXT.equals( dsType ))
                                    {
                                        if ( geometry.feature.equals( FeatureType.POINT ) )
                                        {
                                            geometry1=datasetVector.query( new com.torrerio.data.Point2D( geometry.point2Ds[0].x, geometry.point2Ds[0].y ), distance, fields, al );
                                            rs = new RecordSet();
                                            rs.records = new Record[1];
                                            rs.records[0] = new Record();
                                            rs.records[0].shape = convertGeometry( geometry1 );
                                            rs.returnFields = fields;
                                            rs.layerName = datasetName1;
                                            String[] temp = new String[al.size()];
                                            for ( int j = 0; j < al.size(); j++ )
                                            {
                                                temp[j] = ( (String) al.get( j ) );
                                            }
                                            rs.records[0].fieldValues = temp;
                                        }
                                    }
                                }
                                ret.recordSets[i] = rs;
                            }
                        }
                        else
                        {
                            Logger.warning( resource.getMessage( "DataService.query.dataset.notVector",
                                                                 datasetName1 ),
                                            LogType.FILE,
                                            logName );
                        }
                    }
                    else
                    {
                        Logger.warning( resource.getMessage( "DataService.query.dataSource.dataset.null",
                                                             new String[] { ( i +
                                                                     "" ),
                                                                     dataSourceName } ),
                                        LogType.FILE,
                                        logName );
                    }
                }
                catch ( Exception exception )
                {
                    exception.printStackTrace();
                }
            }
        }
        return ret;
    }
    
	// 同上，另以filterString过滤查询对象
	public ResultSet nearest( com.torrerio.services.commontypes.Geometry geometry, double distance,QueryParam param,
			String filterString ) {
		ResultSet ret = new ResultSet();
		Datasources dsss = this.superWorkspace.getDatasources();
		if ( null != param && null != param.queryLayerParams && null != dsss ) {
			QueryLayerParam[] queryLayerParams = param.queryLayerParams;
			int length = queryLayerParams.length;
			ret.recordSets = new RecordSet[length];
			for ( int i = 0; i < length; i++ ) {
				RecordSet rs = null;
				try {
					Dataset dt = null;
					String dataSourceName = null;
					String datasetName = null;

					if ( null != queryLayerParams[i] ) {
						int index = queryLayerParams[i].name.indexOf( '@' );
						if ( index != -1 ) {
							datasetName = queryLayerParams[i].name.substring( 0, index );
							dataSourceName = queryLayerParams[i].name.substring( index + 1 );

						}
						Datasource dss = dsss.get( dataSourceName );

						if ( null != dss ) {
							Datasets datasets = dss.getDatasets();
							if ( null != datasets ) {
								dt = datasets.get( datasetName );
							}
						}
					}
					if ( null != dt ) {
						String datasetName1 = dt.getName();
						if ( isVector( dt ) ) {
							if ( !DatasetType.CAD.equals( dt.getType() ) ) {
								String[] fields = null;
								if ( null != queryLayerParams[i].sqlParam ) {
									fields = queryLayerParams[i].sqlParam.returnFields;
								}
								if ( null != geometry ) {
									com.torrerio.data.Geometry geometry1 = null;
									ArrayList al = new ArrayList();
									DatasetVector datasetVector = (DatasetVector) dt;
									DatasetType dsType = datasetVector.getType();
									if ( DatasetType.POINT.equals( dsType ) || DatasetType.LINE.equals( dsType )
											|| DatasetType.REGION.equals( dsType ) || DatasetType.TEXT.equals( dsType ) ) {
										if ( geometry.feature.equals( FeatureType.POINT ) ) {
											geometry1 = datasetVector.query( new com.torrerio.data.Point2D( geometry.point2Ds[0].x,
													geometry.point2Ds[0].y ), distance, fields, al,
													filterString );
											rs = new RecordSet();
											rs.records = new Record[1];
											rs.records[0] = new Record();
											rs.records[0].shape = convertGeometry( geometry1 );
											rs.returnFields = fields;
											rs.layerName = datasetName1;
											String[] temp = new String[al.size()];
											for (int j = 0; j < al.size(); j++) {
												temp[j] = ( (String) al.get( j ) );
											}
											rs.records[0].fieldValues = temp;
										}
									}
								}
								ret.recordSets[i] = rs;
							}
						} else {
							Logger.warning( resource.getMessage( "DataService.query.dataset.notVector",
									datasetName1 ), LogType.FILE, logName );
						}
					} else {
						Logger.warning( resource.getMessage( "DataService.query.dataSource.dataset.null",
								new String[] { ( i + "" ), dataSourceName } ), LogType.FILE, logName );
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
		return ret;
	}
	
    /**
     * <p>
     * 以给定的空间对象为参数，从已知矢量数据集中查找在距离范围内的空间对象。
     * </p>
     * 
     * @param geometry 已知空间对象。
     * @param distance 已知空间对象的查询半径距离。
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。参见
     *        {@link QueryParam} 类型。
     * @return 查询结果集合。参见 {@link ResultSet} 类型。
     */
    public ResultSet queryByDistance( com.torrerio.services.commontypes.Geometry geometry, double distance,
            QueryParam param )
    {
        ResultSet ret = null;
        Logger.debug( resource.getMessage( "MapContainer.queryByDistance.enter.queryByDistance" ),
                      LogType.FILE,
                      logName );
        // 扩展点，用于配置插件扩展系统
        HashMap hashMap = handleBeforeCommand( null );
        boolean cancel = Boolean.TRUE.equals( hashMap.get( "cancel" ) );
        if ( !cancel )
        {
            if ( null != param )
            {
                param.standardize();
                try
                {
                    ret = query( geometry, distance, null, param, 0 );
                }
                catch ( Exception ex )
                {
                    Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.queryByDistance.queryByDistance.exception" ),
                                                          ex ),
                                    LogType.FILE,
                                    logName );
                }
            }
        }
        if ( null == ret )
        {
            ret = new ResultSet();
        }
        // 扩展点，用于配置插件扩展系统
        handleAfterCommand( null );
        Logger.debug( resource.getMessage( "MapContainer.queryByDistance.exit.queryByDistance" ),
                      LogType.FILE,
                      logName );
        return ret;
    }
    
    /**
     * <p>
     * 以给定几何对象和空间查询模式为条件，查询几何对象集合中符合空间关系的记录集合。
     * </p>
     * 
     * @param geometry 空间查询使用的几何对象。
     * @param spatialQueryMode 空间查询模式。
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。参见
     *        {@link QueryParam} 类型。
     * @return 查询结果集合。参见 {@link ResultSet} 类型。
     */
    public ResultSet queryByGeometry( com.torrerio.services.commontypes.Geometry geometry,
            SpatialQueryMode spatialQueryMode, QueryParam param )
    {
        ResultSet ret = null;
        Logger.debug( resource.getMessage( "MapContainer.queryByGeometry.enter.queryByGeometry" ),
                      LogType.FILE,
                      logName );
        // 扩展点，用于配置插件扩展系统
        HashMap hashMap = handleBeforeCommand( null );
        boolean cancel = Boolean.TRUE.equals( hashMap.get( "cancel" ) );
        if ( !cancel )
        {
            if ( null != param )
            {
                param.standardize();
                try
                {
                    ret = query( geometry,
                                 0,
                                 spatialQueryMode,
                                 param,
                                 1 );
                }
                catch ( Exception ex )
                {
                    Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.queryByGeometry.queryByGeometry.exception" ),
                                                          ex ),
                                    LogType.FILE,
                                    logName );
                }
            }
        }
        if ( null == ret )
        {
            ret = new ResultSet();
        }
        // 扩展点，用于配置插件扩展系统
        handleAfterCommand( null );
        Logger.debug( resource.getMessage( "MapContainer.queryByGeometry.exit.queryByGeometry" ),
                      LogType.FILE,
                      logName );
        return ret;
    }
    
    /**
     * <p>
     * 按照指定的查询条件（SQL 形式的查询语句）查询矢量数据，返回记录集合。查询条件包括 Where 查询子句，GROUP BY 和 ORDER BY 子句，以及指定返回的ID数组。
     * </p>
     * 
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。参见
     *        {@link QueryParam} 类型。
     * @return 查询结果集合。参见 {@link ResultSet} 类型。
     */
    public ResultSet querySQL( QueryParam param )
    {
        ResultSet ret = null;
        Logger.debug( resource.getMessage( "MapContainer.querySQL.enter.querySQL" ),
                      LogType.FILE,
                      logName );
        // 扩展点，用于配置插件扩展系统
        HashMap hashMap = handleBeforeCommand( null );
        boolean cancel = Boolean.TRUE.equals( hashMap.get( "cancel" ) );
        if ( !cancel )
        {
            if ( null != param )
            {
                param.standardize();
                try
                {
                    ret = query( null, -1, null, param, 3 );
                }
                catch ( Exception ex )
                {
                    Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.querySQL.querySQL.exception" ),
                                                          ex ),
                                    LogType.FILE,
                                    logName );
                }
            }
        }
        if ( null == ret )
        {
            ret = new ResultSet();
        }
        // 扩展点，用于配置插件扩展系统
        handleAfterCommand( null );
        Logger.debug( resource.getMessage( "MapContainer.querySQL.exit.querySQL" ),
                      LogType.FILE,
                      logName );
        return ret;
    }
    
    /**
     * <p>
     * 按照指定的查询条件查询矢量数据集，返回记录集合。
     * </p>
     * 
     * @param geometry 已知几何对象。
     * @param distance 已知几何对象的查询半径距离。
     * @param queryMode 空间查询模式。
     * @param param 查询参数类型，封装了SQLParam[]类型数组的属性和startRecord属性，并且只有一个SQLParam实例的name属性值是唯一的。
     * @param type 查询类型标识。查询类型标识如下: 0:按空间对象的距离半径进行查询; 1:按几何对象和空间查询模式进行查询; 3:以SQL形式的查询条件进行查询;
     * @return 查询结果集合。
     */
    private ResultSet query( com.torrerio.services.commontypes.Geometry geometry, double distance,
            SpatialQueryMode queryMode, QueryParam param, int type )
    {
        ResultSet rs = new ResultSet();
        
        Layers layers = this.superMap.getLayers();
        QueryParam param1 = new QueryParam( param );
        int totalCount = 0;
        if ( null != param1 )
        {
            if ( null != param1.queryLayerParams )
            {
                QueryLayerParam[] queryLayerParams = param1.queryLayerParams;
                int length = queryLayerParams.length;
                ArrayList recordSets = new ArrayList();
                int currCount = 0;
                boolean flag = true;
                for ( int i = 0; i < length; i++ )
                {
                    
                    try
                    {
                        com.torrerio.mapping.Layer layer = null;
                        if ( null != queryLayerParams[i] )
                        {
                            String layerName = queryLayerParams[i].name;
                            if ( layers.contains( layerName ) )
                            {
                                layer = layers.get( layerName );
                            }
                            
                            if ( null != layer )
                            {
                                currCount = 0;
                                Dataset dt = layer.getDataset();
                                if ( null != dt )
                                {
                                    if ( isVector( dt ) )
                                    {
                                        if ( DatasetType.CAD != dt.getType() )
                                        {
                                            
                                            //查询条件参数
                                            String sqlWhere = null;
                                            String sqlGroup = null;
                                            String sqlOrder = null;
                                            int[] ids = null;
                                            
                                            if ( null != queryLayerParams[i].sqlParam )
                                            {
                                                sqlWhere = queryLayerParams[i].sqlParam.whereClause;
                                                sqlGroup = queryLayerParams[i].sqlParam.groupClause;
                                                sqlOrder = queryLayerParams[i].sqlParam.sortClause;
                                                ids = queryLayerParams[i].sqlParam.ids;
                                            }
                                            sqlWhere = ( sqlWhere == null ) ? ""
                                                    : sqlWhere.trim();
                                            sqlGroup = ( sqlGroup == null ) ? ""
                                                    : sqlGroup;
                                            sqlOrder = ( sqlOrder == null ) ? ""
                                                    : sqlOrder;
                                            ids = ( ids == null ) ? new int[0]
                                                    : ids;
                                            Recordset smRec = null;
                                            if ( type == 3 )
                                            {
                                                smRec = queryFromSingleLayer( layer,
                                                                              sqlWhere,
                                                                              sqlOrder,
                                                                              sqlGroup,
                                                                              ids,
                                                                              param1,
                                                                              false );
                                            }
                                            else if ( type == 2 )
                                            {
                                                smRec = queryFromSingleLayer( layer,
                                                                              sqlWhere,
                                                                              sqlOrder,
                                                                              sqlGroup,
                                                                              ids,
                                                                              param1,
                                                                              true );
                                            }
                                            else if ( type == 1 )
                                            {
                                                if ( null != geometry )
                                                {
                                                    Geometry geometry1 = convertGeometry( geometry );
                                                    smRec = queryByGeometryFromSingleLayer( geometry1,
                                                                                            layer,
                                                                                            queryMode,
                                                                                            sqlWhere,
                                                                                            sqlOrder,
                                                                                            sqlGroup,
                                                                                            ids,
                                                                                            param1 );
                                                    geometry1.dispose();
                                                }
                                            }
                                            else if ( type == 0 )
                                            {
                                                if ( null != geometry
                                                         && null != geometry.point2Ds
                                                         && geometry.point2Ds.length> 0 )
                                                {
                                                    smRec = queryByDistanceFromSingleLayer( geometry,
                                                                                            layer,
                                                                                            distance,
                                                                                            sqlWhere,
                                                                                            ids,
                                                                                            param1 );
                                                }
                                                else
                                                {
                                                    Logger.warning( resource.getMessage( "MapContainer.query.queryByDistance.illegal" ),
                                                                    LogType.FILE,
                                                                    logName );
                                                }
                                            }
                                            
                                            if ( null != smRec )
                                            {
                                                currCount = smRec.getRecordCount();
                                                if ( currCount >= 0 )
                                                {
                                                    if ( currCount == 0 )
                                                    {
                                                        Logger.warning( resource.getMessage( "MapContainer.query.curRecordCount.zero",
                                                                                             layerName ),
                                                                        LogType.FILE,
                                                                        logName );
                                                    }
                                                    totalCount += currCount;
                                                    if ( flag )
                                                    {
                                                        //获取到的记录数小于startRecord，设置下一循环的startRecord=startRecord-currcount;
                                                        //否则加入本图层结果：
                                                        //1.1 返回记录数满足要求，设置标识为flag = false;
                                                        //1.2 返回的记录数小于要求的，设置下一循环的startRecord = 0;
                                                        if ( param1.startRecord <= currCount )
                                                        {
                                                            boolean isMatchRequire = param1.expectCount != 0
                                                                    && param1.expectCount <= ( currCount - param1.startRecord );
                                                            int startRecord = isMatchRequire ? param1.expectCount
                                                                    : 0;
                                                            // 一次加入所有结果
                                                            recordSets.add( getRecordSet( smRec,
                                                                                          layerName,
                                                                                          param1 ) );
                                                            // 本次循环参数返回记录数符合要求
                                                            if ( isMatchRequire )
                                                            {
                                                                flag = false;
                                                            }
                                                            else
                                                            {
                                                                // expectCount ==0时，不作处理
                                                                if ( currCount > 0
                                                                         && param1.expectCount != 0 )
                                                                {
                                                                    //返回记录数小于要求的，调整下次循环的expectCount
                                                                    param1.expectCount -= currCount
                                                                            - param1.startRecord;
                                                                }
                                                                param1.startRecord = 0;
                                                            }
                                                        }
                                                        else
                                                        {
                                                            param1.startRecord -= currCount;
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    Logger.warning( resource.getMessage( "MapContainer.query.smRecordset.getRecordCount.minus",
                                                                                         new Object[] {
                                                                                                 layerName,
                                                                                                 String.valueOf( currCount ) } ),
                                                                    LogType.FILE,
                                                                    logName );
                                                }
                                                smRec.close();
                                                smRec.dispose();
                                            }
                                            else
                                            {
                                                Logger.warning( resource.getMessage( "MapContainer.query.smRecordset.null" ),
                                                                LogType.FILE,
                                                                logName );
                                            }
                                        }
                                    }
                                    else
                                    {
                                        Logger.debug( resource.getMessage( "MapContainer.query.layer.isNotVector",
                                                                           layerName ),
                                                      LogType.FILE,
                                                      logName );
                                    }
                                }
                                else
                                {
                                    Logger.warning( resource.getMessage( "MapContainer.query.getDataset.null",
                                                                         layerName ),
                                                    LogType.FILE,
                                                    logName );
                                }
                            }
                        }
                    }
                    catch ( Exception ex )
                    {
                        Logger.warning( Tool.getExceptionMsg( resource.getMessage( "MapContainer.query.query.exception" ),
                                                              ex ),
                                        LogType.FILE,
                                        logName );
                    }
                }
                rs.totalCount = totalCount;
                int tempSize = recordSets.size();
                rs.recordSets = new RecordSet[tempSize];
                // 将recordSets的值取到rs中
                for ( int i = 0; i < tempSize; i++ )
                {
                    Object o = recordSets.get( i );
                    if ( null != o )
                    {
                        rs.recordSets[i] = (RecordSet) o;
                    }
                    if ( null != rs.recordSets[i]
                             && null != rs.recordSets[i].records )
                    {
                        rs.currentCount += rs.recordSets[i].records.length;
                    }
                }
            }
            else
            {
                Logger.warning( resource.getMessage( "MapContainer.query.queryParam.queryLayerParams.null" ),
                                LogType.FILE,
                                logName );
            }
        }
        else
        {
            Logger.warning( resource.getMessage( "MapContainer.query.queryParam.null" ),
                            LogType.FILE,
                            logName );
        }
        return rs;
    }

  private Recordset queryByDistanceFromSingleLayer(com.torrerio.services.commontypes.Geometry geometry, com.torrerio.mapping.Layer smLayer, double distance, String attributeFilter, int[] ids, QueryParam queryParam) {
    Recordset queryRecordset = null;
    if (smLayer != null) {
      Logger.debug(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.smLayer.getName", smLayer.getName()), LogType.FILE, this.logName);
      FeatureType networkType = queryParam.networkType;
      Dataset dataset = smLayer.getDataset();
      if ((dataset != null) && ((dataset instanceof DatasetVector))) {
        com.torrerio.data.Geometry geo = convertGeometry(geometry);
        if (geo != null) {
          if ((ids != null) && (ids.length > 0)) {
            String idsString = "";
            for (int i = 0; i < ids.length; i++) {
              if (i == ids.length - 1) {
                idsString = idsString + ids[i];
              } else {
                idsString = idsString + ids[i] + ",";
              }
            }
            if ((attributeFilter != null) && (attributeFilter.length() > 0)) {
              attributeFilter = "(" + attributeFilter + ") and smid in (" + idsString + ")";
            } else {
              attributeFilter = "smid in (" + idsString + ")";
            }
          }
          DatasetVector datasetVector = (DatasetVector)dataset;
          DatasetType type = datasetVector.getType();
          if ((DatasetType.POINT.equals(type)) || (DatasetType.LINE.equals(type)) || (DatasetType.REGION.equals(type)) || (DatasetType.TEXT.equals(type)))
          {
            queryRecordset = datasetVector.query(geo, distance, attributeFilter, CursorType.STATIC);
          } else if (DatasetType.NETWORK.equals(type)) {
            if (FeatureType.POINT.equals(networkType))
            {
              DatasetVector nodeDatasetVector = datasetVector.getChildDataset();
              queryRecordset = nodeDatasetVector.query(geo, distance, attributeFilter, CursorType.STATIC);
            }
            else {
              queryRecordset = datasetVector.query(geo, distance, attributeFilter, CursorType.STATIC);
            }
          }
        } else {
          Logger.warning(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.geometryConstructer.illegal"), LogType.FILE, this.logName);
        }
        if (geo != null) {
          geo.dispose();
        }
      }
      else if (dataset == null) {
        Logger.warning(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.layerDataset.null", smLayer.getName()), LogType.FILE, this.logName);
      } else if (!(dataset instanceof DatasetVector)) {
        Logger.warning(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.layerDataset.notVector", smLayer.getName()), LogType.FILE, this.logName);
      }
    }
    else
    {
      Logger.debug(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.queryByDistanceFromSingleLayer"), LogType.FILE, this.logName);
      Logger.warning(this.resource.getMessage("MapContainer.queryByDistanceFromSingleLayer.smLayer.null"), LogType.FILE, this.logName);
    }

    return queryRecordset;
  }

  private Recordset queryByGeometryFromSingleLayer(com.torrerio.data.Geometry smGeometry, com.torrerio.mapping.Layer smLayer, SpatialQueryMode queryMode, String attributeFilter, String orderBy, String groupBy, int[] ids, QueryParam queryParam)
  {
    Recordset queryRecordset = null;
    if (smLayer != null) {
      Logger.debug(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.smLayer.getName", smLayer.getName()), LogType.FILE, this.logName);
      FeatureType networkType = queryParam.networkType;
      Dataset dataset = smLayer.getDataset();
      if ((ids != null) && (ids.length > 0)) {
        String idsString = "";
        for (int i = 0; i < ids.length; i++) {
          if (i == ids.length - 1) {
            idsString = idsString + ids[i];
          } else {
            idsString = idsString + ids[i] + ",";
          }
        }
        if ((attributeFilter != null) && (attributeFilter.length() > 0))
          attributeFilter = "(" + attributeFilter + ") and smid in (" + idsString + ")";
        else {
          attributeFilter = "smid in (" + idsString + ")";
        }
      }
      if ((smGeometry != null) && (dataset != null) && (isVector(dataset))) {
        DatasetVector datasetVector = (DatasetVector)dataset;
        QueryParameter param = new QueryParameter();
        param.setCursorType(CursorType.STATIC);
        if ((((GeometryType.GEOLINE.equals(smGeometry.getType())) && (DatasetType.POINT.equals(datasetVector.getType()))) || (GeometryType.GEOPOINT.equals(smGeometry.getType()))) && ((queryMode == null) || (queryMode.equals(SpatialQueryMode.INTERSECT))) && ((orderBy == null) || ("".equals(orderBy))) && ((groupBy == null) || ("".equals(groupBy))) && ((ids == null) || (ids.length == 0)))
        {
          // Tolerance is the map distance covered by a few screen pixels.
          int tolerancePixel = 4;
          java.awt.Point pixelPoint = new java.awt.Point(0, 0);
          com.torrerio.data.Point2D geoPoint = this.superMap.pixelToMap(pixelPoint);
          com.torrerio.data.Point2D pixelToleranceGeoPoint = this.superMap.pixelToMap(new java.awt.Point(0, 0 + tolerancePixel));
          double tolerance = Math.sqrt(Math.pow(pixelToleranceGeoPoint.getX() - geoPoint.getX(), 2.0D) + Math.pow(pixelToleranceGeoPoint.getY() - geoPoint.getY(), 2.0D));

          Logger.debug(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.queryByGeometryFromSingleLayer.tolerance") + tolerance, LogType.FILE, this.logName);
          queryRecordset = datasetVector.query(smGeometry, tolerance, attributeFilter, CursorType.STATIC);
        } else if ((DatasetType.NETWORK.equals(datasetVector.getType())) && (FeatureType.POINT.equals(networkType)))
        {
          DatasetVector nodeDatasetVector = datasetVector.getChildDataset();
          if (queryMode != null) {
            com.torrerio.data.Enum enu = com.torrerio.data.Enum.parse(com.torrerio.data.SpatialQueryMode.class, 
              queryMode.value());
            if (enu != null)
              param.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode)enu);
            else {
              param.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
            }
          }
          else
          {
            param.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
          }

          param.setSpatialQueryObject(smGeometry);
          param.setAttributeFilter(attributeFilter);
          param.setOrderBy(new String[] { orderBy });
          param.setGroupBy(new String[] { groupBy });
          queryRecordset = nodeDatasetVector.query(param);
        } else {
          if (queryMode != null) {
            com.torrerio.data.Enum enu = com.torrerio.data.Enum.parse(com.torrerio.data.SpatialQueryMode.class, 
              queryMode.value());
            if (enu != null)
              param.setSpatialQueryMode((com.torrerio.data.SpatialQueryMode)enu);
            else {
              param.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
            }
          }
          else
          {
            param.setSpatialQueryMode(com.torrerio.data.SpatialQueryMode.INTERSECT);
          }

          param.setSpatialQueryObject(smGeometry);
          param.setAttributeFilter(attributeFilter);
          param.setOrderBy(new String[] { orderBy });
          param.setGroupBy(new String[] { groupBy });
          queryRecordset = datasetVector.query(param);
        }
        param.dispose();
      } else if (dataset == null) {
        Logger.warning(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.layerDataset.null", smLayer.getName()), LogType.FILE, this.logName);
      } else if (!(dataset instanceof DatasetVector)) {
        Logger.warning(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.layerDataset.notVector", smLayer.getName()), LogType.FILE, this.logName);
      }
    }
    else {
      Logger.debug(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.queryByGeometryFromSingleLayer"), LogType.FILE, this.logName);
      Logger.warning(this.resource.getMessage("MapContainer.queryByGeometryFromSingleLayer.smLayer.null"), LogType.FILE, this.logName);
    }

    return queryRecordset;
  }

  private Recordset queryFromSingleLayer(com.torrerio.mapping.Layer smLayer, String keyWords, String orderBy, String groupBy, int[] ids, QueryParam queryParam, boolean usesKeyWordAndAllFields)
  {
    Recordset queryRecordset = null;
    if (smLayer != null) {
      String layerName = smLayer.getName();
      Logger.debug(this.resource.getMessage("MapContainer.queryFromSingleLayer.queryFromSingleLayer.layerName", layerName), LogType.FILE, this.logName);
      String[] returnFields = null;
      if ((layerName != null) && (queryParam.queryLayerParams != null))
        for (int i = 0; i < queryParam.queryLayerParams.length; i++) {
          if (queryParam.queryLayerParams[i] != null) {
            if ((layerName.equals(queryParam.queryLayerParams[i].name)) && (queryParam.queryLayerParams[i].sqlParam != null) && (queryParam.queryLayerParams[i].sqlParam.returnFields != null) && (queryParam.queryLayerParams[i].sqlParam.returnFields.length > 0))
            {
              returnFields = queryParam.queryLayerParams[i].sqlParam.returnFields;

              if (queryParam.queryLayerParams[i].joinItems == null)
              {
                // Make sure smid is the first returned field.
                boolean containSMID = false;
                for (int n = 0; n < returnFields.length; n++) {
                  if (returnFields[n].equalsIgnoreCase("smid")) {
                    containSMID = true;
                    if (0 != n) {
                      String temp = returnFields[0];
                      returnFields[0] = returnFields[n];
                      returnFields[n] = temp;
                    }
                    break;
                  }
                }

                if (!containSMID) {
                  String[] tmpReturnFields = new String[returnFields.length + 1];
                  tmpReturnFields[0] = "smid";
                  for (int m = 1; m < tmpReturnFields.length; m++) {
                    tmpReturnFields[m] = returnFields[(m - 1)];
                  }

                  returnFields = tmpReturnFields;
                }

              }

              queryParam.queryLayerParams[i].sqlParam.returnFields = returnFields;
            }
          }
        }
      FeatureType networkType = queryParam.networkType;

      Dataset smDataset = smLayer.getDataset();
      if ((smLayer != null) && (smDataset != null) && ((smDataset instanceof DatasetVector))) {
        DatasetVector smDatasetVector = (DatasetVector)smDataset;
        String attributeFilter = "";
        if (usesKeyWordAndAllFields) {
          FieldInfos infos = smDatasetVector.getFieldInfos();
          int count = infos.getCount();
          if (count <= 0) {
            Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.fieldInfoCount") + count, LogType.FILE, this.logName);
          }

          // Single quotes are doubled so the keyword stays inside the string literal.
          String escapedKeyWords = keyWords == null ? null : keyWords.replace("'", "''");
          // Numeric fields are only compared when the keyword is a number literal.
          String numericKeyWords = keyWords == null ? null : keyWords.trim();
          if (!isNumberLiteral(numericKeyWords)) {
            numericKeyWords = null;
          }
          for (int i = 0; i < count; i++) {
            FieldInfo info = infos.get(i);
            FieldType type = info.getType();
            if (FieldType.TEXT.equals(type)) {
              if (attributeFilter.length() == 0)
                attributeFilter = info.getName() + " = '" + escapedKeyWords + "'";
              else {
                attributeFilter = attributeFilter + " or " + info.getName() + " = '" + escapedKeyWords + "'";
              }
            }
            else if ((numericKeyWords != null) && ((FieldType.INT16.equals(type)) || (FieldType.INT32.equals(type)) || (FieldType.SINGLE.equals(type)) || (FieldType.DOUBLE.equals(type))))
            {
              if (attributeFilter.length() == 0)
                attributeFilter = info.getName() + " = " + numericKeyWords;
              else {
                attributeFilter = attributeFilter + " or " + info.getName() + " = " + numericKeyWords;
              }
            }
          }
          if (attributeFilter.length() == 0) {
            return queryRecordset;
          }
        } else {
          attributeFilter = keyWords;
        }
        QueryParameter queryParameter = new QueryParameter();
        queryParameter.setCursorType(CursorType.STATIC);

        if ((ids != null) && (ids.length > 0)) {
          String idsString = "";
          for (int i = 0; i < ids.length; i++) {
            if (i == ids.length - 1) {
              idsString = idsString + ids[i];
            } else {
              idsString = idsString + ids[i] + ",";
            }
          }
          if ((attributeFilter != null) && (attributeFilter.length() > 0))
            attributeFilter = "(" + attributeFilter + ") and smid in (" + idsString + ")";
          else {
            attributeFilter = "smid in (" + idsString + ")";
          }
        }
        queryParameter.setAttributeFilter(attributeFilter);

        if ((orderBy != null) && (orderBy.length() > 0)) {
          String[] orders = { orderBy };
          queryParameter.setOrderBy(orders);
        }

        if ((groupBy != null) && (groupBy.length() > 0)) {
          String[] groups = { groupBy };
          queryParameter.setGroupBy(groups);
        }

        QueryLayerParam layerParam = getQueryLayerParam(smLayer.getName(), queryParam.queryLayerParams);

        setJoinItemsToQueryParameter(layerParam, queryParameter);
        JoinItem[] joinItems = null;
        if (layerParam != null) {
          joinItems = layerParam.joinItems;
        }
        if (returnFields != null) {
          if ((joinItems != null) && (joinItems.length > 0)) {
            String[] smFields = new String[returnFields.length];

            for (int index = 0; index < returnFields.length; index++) {
              if (returnFields[index].indexOf("SMGEOMETRY") > -1) {
                Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.returnFields.mapNoResult"), LogType.FILE, this.logName);
              }

              if (returnFields[index].indexOf(".") != -1) {
                smFields[index] = (returnFields[index] + " as " + returnFields[index].replace(".", this.spliter));
              }
            }

            queryParameter.setResultFields(smFields);
          } else {
            queryParameter.setResultFields(returnFields);
          }
        } else if (joinItems != null) {
          Datasource datasouce = smDataset.getDatasource();
          if (datasouce != null) {
            Datasets datasets = datasouce.getDatasets();
            if (datasets != null) {
              ArrayList resultFieldList = new ArrayList();
              String tableName = smDatasetVector.getTableName();
              for (int i = 0; i < smDatasetVector.getFieldCount(); i++) {
                String fieldName = smDatasetVector.getFieldInfos().get(i).getName();

                if (!fieldName.equalsIgnoreCase("SMGEOMETRY"))
                  resultFieldList.add(tableName + "." + fieldName + " as " + tableName + this.spliter + fieldName);
              }
              for (int i = 0; i < joinItems.length; i++) {
                if ((joinItems[i] != null) && (joinItems[i].foreignTableName != null) && (datasets.contains(joinItems[i].foreignTableName)))
                {
                  DatasetVector datasetVector = (DatasetVector)datasets.get(joinItems[i].foreignTableName);
                  if (datasetVector != null) {
                    String tableName1 = datasetVector.getTableName();
                    for (int index = 0; index < datasetVector.getFieldInfos().getCount(); index++) {
                      String fieldName1 = datasetVector.getFieldInfos().get(index).getName();
                      if (!fieldName1.equalsIgnoreCase("SMGEOMETRY")) {
                        resultFieldList.add(tableName1 + "." + fieldName1 + " as " + tableName1 + this.spliter + fieldName1);
                      }
                    }
                  }
                }
              }
              String[] returnFields2 = new String[resultFieldList.size()];
              for (int j = 0; j < resultFieldList.size(); j++) {
                String str = (String)resultFieldList.get(j);
                returnFields2[j] = str;
              }

              queryParameter.setResultFields(returnFields2);
            } else {
              Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.datasets.null", layerName), LogType.FILE, this.logName);
            }
          } else {
            Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.dataSource.null", layerName), LogType.FILE, this.logName);
          }

        }

        DatasetType.parse(DatasetType.class, networkType.value());
        queryRecordset = smDatasetVector.query(queryParameter);
        queryParameter.dispose();
      } else if (smDataset == null) {
        Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.smLayer.getName.null", smLayer.getName()), LogType.FILE, this.logName);
      } else if (!(smDataset instanceof DatasetVector)) {
        Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.layerDataset.notVector", smLayer.getName()), LogType.FILE, this.logName);
      }
    }
    else {
      Logger.debug(this.resource.getMessage("MapContainer.queryFromSingleLayer.queryFromSingleLayer"), LogType.FILE, this.logName);
      Logger.warning(this.resource.getMessage("MapContainer.queryFromSingleLayer.smLayer.null"), LogType.FILE, this.logName);
    }

    return queryRecordset;
  }

  private boolean isNumberLiteral(String value) {
    if ((value == null) || (value.length() == 0)) {
      return false;
    }
    try {
      new java.math.BigDecimal(value);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private QueryLayerParam getQueryLayerParam(String layerName, QueryLayerParam[] params) {
    QueryLayerParam ret = null;

    if ((layerName != null) && (layerName.length() > 0) && (params != null)) {
      for (int i = 0; i < params.length; i++) {
        if ((params[i] != null) && (layerName.equals(params[i].name))) {
          ret = params[i];
          break;
        }

      }

    }

    return ret;
  }

  private void setJoinItemsToQueryParameter(QueryLayerParam layerParam, QueryParameter queryParameter) {
    if ((layerParam != null) && (layerParam.joinItems != null) && (layerParam.joinItems.length > 0) && (queryParameter != null)) {
      int length = layerParam.joinItems.length;
      JoinItems joinItems = new JoinItems();
      for (int i = 0; i < length; i++) {
        if (layerParam.joinItems[i] != null) {
          com.torrerio.data.JoinItem joinItem = new com.torrerio.data.JoinItem();
          joinItem.setForeignTable(layerParam.joinItems[i].foreignTableName);
          joinItem.setJoinFilter(layerParam.joinItems[i].joinFilter);

          if (layerParam.joinItems[i].joinType != null) {
            com.torrerio.data.Enum type = com.torrerio.data.Enum.parse(com.torrerio.data.JoinType.class, layerParam.joinItems[i].joinType.getName());
            if (type != null) {
              joinItem.setJoinType((com.torrerio.data.JoinType)type);
            }
          }
          joinItems.add(joinItem);
        }
      }

      JoinItems items = queryParameter.getJoinItems();
      if ((items != null) && (items.getCount() > 0)) {
        items.clear();
      }
      queryParameter.setJoinItems(joinItems);
    }
  }

    /**
     * Join queries name fields "Table.Field", but the recordset holds them with "." replaced by
     * this separator. For example, "Table.Field" is looked up as "Table___Field" and reported back
     * with the dot restored.
     */
    

    /**
     * Converts a client geometry to a SuperMap geometry. It returns null for a null geometry, for
     * one with no points, or if any exception is thrown during conversion, since the catch
     * swallows it.
     */
    protected Geometry convertGeometry(com.torrerio.services.commontypes.Geometry geo) {
        Geometry objRetGeo = null;

        try {
            Geometry smGeo = null;

            if (geo != null) {
                if (geo.point2Ds != null && geo.point2Ds.length > 0) {

                    Point2Ds smPnts = new Point2Ds();
                    // For LINEM and POLYGON this shared list stays empty. Those branches build
                    // their own point lists, and the POLYGON branch without parts fills smPnts
                    // itself.
                    if (!FeatureType.LINEM.equals(geo.feature) && !FeatureType.POLYGON.equals(geo.feature)) {
                        smPnts = new Point2Ds();

                        for (int i = 0; i < geo.point2Ds.length; i++) {
                            Point2D tpnt = geo.point2Ds[i];
                            if (tpnt != null) {
                                smPnts.add(new com.torrerio.data.Point2D(tpnt.x, tpnt.y));
                            }
                        }
                    }

                    if (FeatureType.POINT.equals(geo.feature)) {
                        // A point uses only the first coordinate, and any extra points are
                        // ignored.
                        smGeo = new GeoPoint(geo.point2Ds[0].x, geo.point2Ds[0].y);
                        smGeo.setID(geo.id);
                    } else if (FeatureType.LINE.equals(geo.feature)) {
                        smGeo = new GeoLine();

                        // Without parts, all non-null points form a single part.
                        if(geo.parts == null){
                            ((GeoLine)smGeo).addPart(smPnts);
                        } else {
                            // Same flat layout as for regions: each parts[i] is the number of
                            // consecutive entries of point2Ds belonging to part i, and c carries
                            // over between parts.
                            int c = 0;
                            for (int i = 0; i < geo.parts.length; i++) {
                                int partCount = geo.parts[i];

                                Point2Ds points = new Point2Ds();
                                for (int j = 0; j < partCount; j++) {
                                    if (geo.point2Ds[c] != null) {
                                        points.add(new com.torrerio.data.Point2D(geo.point2Ds[c].x, geo.point2Ds[c].y));
                                    }
                                    c++;
                                }

                                ((GeoLine)smGeo).addPart(points);
                            }
                        }
                        smGeo.setID(geo.id);
                    } else if (FeatureType.LINEM.equals(geo.feature)) {
                        smGeo = new GeoLineM();

                        if(geo.parts == null){
                            PointMs points = new PointMs();
                            for (int i = 0; i < geo.point2Ds.length; i++) {
                                if (geo.point2Ds[i] != null) {
                                    PointM pm = new PointM();
                                    pm.setX(geo.point2Ds[i].x);
                                    pm.setY(geo.point2Ds[i].y);

                                    points.add(pm);
                                }
                            }

                            ((GeoLineM)smGeo).addPart(points);
                        } else{
                            // As for LINE, parts[i] counts consecutive flat points, and c advances
                            // past null entries too. Only X and Y are copied, so the M value of
                            // each PointM stays at its default.
                            int c = 0;
                            for (int i = 0; i < geo.parts.length; i++) {
                                int partCount = geo.parts[i];
                                PointMs points = new PointMs();
                                for (int j = 0; j < partCount; j++) {
                                    if (geo.point2Ds[c] != null) {
                                        PointM pm = new PointM();
                                        pm.setX(geo.point2Ds[c].x);
                                        pm.setY(geo.point2Ds[c].y);

                                        points.add(pm);
                                    }
                                    c++;
                                }

                                ((GeoLineM)smGeo).addPart(points);
                            }
                        }

                        smGeo.setID(geo.id);
                    } else if (FeatureType.POLYGON.equals(geo.feature)) {
                        smGeo = new GeoRegion();
                        int c = 0;

                        if(geo.parts == null){
                            for(int i = 0; i< geo.point2Ds.length;i++){
                                smPnts.add(new com.torrerio.data.Point2D(geo.point2Ds[i].x, geo.point2Ds[i].y));
                            }

                            ((GeoRegion)smGeo).addPart(smPnts);
                        } else{
                            // The parts entries are counts that consume the flat point2Ds array in
                            // order, with c as the running index. With parts {3,4}, part 0 takes
                            // points 0–2 and part 1 takes points 3–6. Null points are skipped but
                            // still advance c, so later parts stay aligned.
                            for (int i = 0; i < geo.parts.length; i++) {
                                int partCount = geo.parts[i];
                                int curC = c;
                                Point2Ds points = new Point2Ds();

                                for (int j = 0; j < partCount; j++) {
                                    if (geo.point2Ds[c] != null) {
                                        com.torrerio.data.Point2D p = new com.torrerio.data.Point2D();
                                        p.setX(geo.point2Ds[c].x);
                                        p.setY(geo.point2Ds[c].y);

                                        points.add(p);

                                    }
                                    c++;
                                }

                                ((GeoRegion)smGeo).addPart(points);
                            }
                        }

                        smGeo.setID(geo.id);
                    } else if (FeatureType.TEXT.equals(geo.feature)) {
                        // Each non-null point becomes a text part carrying only its anchor
                        // position. No text content is set.
                        smGeo = new GeoText();
                        smGeo.setID(geo.id);
                        if (geo.point2Ds != null) {
                            int count = geo.point2Ds.length;
                            for (int i = 0; i < count; i++) {
                                if (geo.point2Ds[i] != null) {
                                    TextPart tp = new TextPart();
                                    tp.setAnchorPoint(new com.torrerio.data.Point2D(geo.point2Ds[i].x, geo.point2Ds[i].y));
                                    ((GeoText)smGeo).addPart(tp);
                                }
                            }
                        }
                    } else {
                        // FeatureType 为空，则根据几何对象的条件来确定几何对象的类型
                        Logger.warning(resource.getMessage("MapContainer.convertGeometry.Geometry.feature.null"), LogType.FILE, logName);
                        // With no recognised feature type, the type is inferred from the point
                        // count: one point gives a point, two points give a line, and three or
                        // more give a region built from smPnts.
                        if (geo.point2Ds.length == 1)  // 点
                        {
                            smGeo = new GeoPoint(geo.point2Ds[0].x, geo.point2Ds[0].y);
                        } else if (geo.point2Ds.length == 2) // 线
                        {
                            smGeo = new GeoLine();
                            ((GeoLine) smGeo).addPart(smPnts);
                        } else {
                            smGeo = new GeoRegion();
                            ((GeoRegion) smGeo).addPart(smPnts);
                        }
                        smGeo.setID(geo.id);
                    }

                    objRetGeo = smGeo;
                }
            }
        } catch(Exception ex){

        }

        return objRetGeo;
    }

    /**
     * Converts a SuperMap geometry to the client form. Multi-part lines and regions are flattened
     * into one point2Ds array plus per-part counts in parts. Unhandled types return null.
     */
    protected com.torrerio.services.commontypes.Geometry convertGeometry(Geometry smGeo) {
        com.torrerio.services.commontypes.Geometry dtGeo = null;

        if (smGeo != null) {
            GeometryType geoType = smGeo.getType();
            if (GeometryType.GEOPOINT.equals(geoType)) {
                GeoPoint ptSm = (GeoPoint) smGeo;
                Point2D point = new Point2D(ptSm.getX(), ptSm.getY());
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.point2Ds = new Point2D[1];
                dtGeo.point2Ds[0] = point;
                dtGeo.feature = FeatureType.POINT;
                dtGeo.id = smGeo.getID();
            } else if (GeometryType.GEOLINE.equals(geoType)) {
                GeoLine lineSm = (GeoLine) smGeo;
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.feature = FeatureType.LINE;
                dtGeo.id = smGeo.getID();
                int nPartCount = lineSm.getPartCount();
                if (nPartCount > 0) {
                    Point2D[] point2Ds;
                    // SM的组对象传都给客户端，二维数组过于复杂，因此把SM组对象的线和线内的点集合放在一个二维数组中
                    dtGeo.parts = new int[nPartCount];
                    // Points of all parts are gathered here in part order, so the parts counts can
                    // be used later to split them again.
                    ArrayList<Point2D> listPt = new ArrayList<Point2D>();
                    for (int i = 0; i < nPartCount; i++) {
                        Point2Ds curpts = lineSm.getPart(i);
                        if (curpts != null) {
                            int count = curpts.getCount();
                            dtGeo.parts[i] = count;
                            point2Ds = new Point2D[count];
                            for (int j = 0; j < count; j++) {
                                com.torrerio.data.Point2D pt = curpts.getItem(j);
                                if (pt != null) {
                                    listPt.add(new Point2D(pt.getX(), pt.getY()));
                                }
                            }
                        }
                    }

                    // 组对象数组点的统计
                    int ptCount = listPt.size();
                    // When no points were collected, point2Ds stays null while parts still holds
                    // the counts.
                    if (ptCount > 0) {
                        dtGeo.point2Ds = new Point2D[ptCount];

                        for (int i = 0; i < ptCount; i++) {
                            if (listPt.get(i) != null) {
                                Point2D temppt = listPt.get(i);
                                dtGeo.point2Ds[i] = new Point2D(temppt.x, temppt.y);
                            }
                        }
                    }
                }
            } else if(GeometryType.GEOLINEM.equals(geoType)){
                GeoLineM lineM = (GeoLineM) smGeo;
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.feature = FeatureType.LINEM;
                dtGeo.id = smGeo.getID();
                int nPartCount = lineM.getPartCount();
                if (nPartCount > 0) {
                    // SM的组对象传都给客户端，二维数组过于复杂，因此把SM组对象的线和线内的点集合放在一个二维数组中
                    dtGeo.parts = new int[nPartCount];
                    ArrayList<Point2D> listPt = new ArrayList<Point2D>();
                    for (int i = 0; i < nPartCount; i++) {
                        PointMs curpts = lineM.getPart(i);
                        if (curpts != null) {
                            int count = curpts.getCount();
                            dtGeo.parts[i] = count;
                            for (int j = 0; j < count; j++) {
                                PointM pt = curpts.getItem(j);
                                if (pt != null) {
                                    listPt.add(new Point2D(pt.getX(), pt.getY()));
                                }
                            }
                        }
                    }

                    // 组对象数组点的统计
                    int ptCount = listPt.size();
                    if (ptCount > 0) {
                        dtGeo.point2Ds = new Point2D[ptCount];

                        for (int i = 0; i < ptCount; i++) {
                            if (listPt.get(i) != null) {
                                Point2D temppt = listPt.get(i);
                                dtGeo.point2Ds[i] = new Point2D(temppt.x, temppt.y);
                            }
                        }
                    }
                }
            }else if (GeometryType.GEOREGION.equals(geoType)) {
                GeoRegion revSm = (GeoRegion) smGeo;
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.feature = FeatureType.POLYGON;
                dtGeo.id = smGeo.getID();
                int nPartCount = revSm.getPartCount();
                if (nPartCount > 0) {
                    // 面类比线类的转换原理
                    dtGeo.parts = new int[nPartCount];
                    ArrayList<Point2D> listPt = new ArrayList<Point2D>();
                    for (int i = 0; i < nPartCount; i++) {
                        Point2Ds curpts = revSm.getPart(i);
                        if (curpts != null) {
                            int count = curpts.getCount();
                            // Region parts are stored closed, with the last point repeating the
                            // first, so that point is dropped on the way out. For example, a ring
                            // stored as 5 points is sent as part count 4 with 4 points. The
                            // client-to-region conversion adds parts back as given.
                            dtGeo.parts[i] = count - 1;     // 不计每部分末尾的闭合点
                            for (int j = 0; j < count - 1; j++) {
                                com.torrerio.data.Point2D pt = curpts.getItem(j);
                                if (pt != null) {
                                    listPt.add(new Point2D(pt.getX(), pt.getY()));
                                }
                            }
                        }
                    }

                    // 组对象数组点的统计
                    int ptCount = listPt.size();
                    if (ptCount > 0) {
                        dtGeo.point2Ds = new Point2D[ptCount];

                        for (int i = 0; i < ptCount; i++) {
                            if (listPt.get(i) != null) {
                                Point2D temppt = listPt.get(i);
                                dtGeo.point2Ds[i] = new Point2D(temppt.x, temppt.y);
                            }
                        }
                    }
                }
            } else if (GeometryType.GEOTEXT.equals(geoType)) {
                GeoText smGeoText = (GeoText) smGeo;
                dtGeo = new com.torrerio.services.commontypes.Geometry();
                dtGeo.feature = FeatureType.TEXT;
                dtGeo.id = smGeo.getID();
                int nCount = smGeoText.getPartCount();
                // The array is sized to the part count, so a null text part leaves a null slot at
                // its index.
                dtGeo.point2Ds = new Point2D[nCount];
                for(int i = 0; i < nCount; i++){
                    TextPart textPart = smGeoText.getPart(i);
                    if(textPart != null){
                        Point2D point = new Point2D(textPart.getX(), textPart.getY());
                        dtGeo.point2Ds[i] = point;
                    }
                }
            }
        }

        return dtGeo;
    }

    /**
     * Builds the client record set from a SuperMap recordset, paging from param.startRecord and
     * filling each record's attributes, geometry and center point as param.returnResultSetInfo
     * asks. A null recordset gives an empty RecordSet with only a warning logged.
     */
    protected RecordSet getRecordSet(Recordset smRecordset, String layerName, QueryParam param) {
        RecordSet recordSet = new RecordSet();

        if (smRecordset != null) {
            int recordCount = smRecordset.getRecordCount();
            int startRecord = param.startRecord;
            // Negative paging values are clamped to 0. An expectCount of 0 means no limit.
            if (startRecord < 0) {
                startRecord = 0;
            }
            int expectCount = param.expectCount;
            if (expectCount < 0) {
                expectCount = 0;
            }

            String[] returnFields = null;
            if (layerName != null && param.queryLayerParams != null) {
                for (int i = 0; i < param.queryLayerParams.length; i++) {
                    // The first entry whose name matches the layer and which carries return fields
                    // wins. Later entries for the same layer are ignored.
                    if (param.queryLayerParams[i] != null && layerName.equals(param.queryLayerParams[i].name)
                            && param.queryLayerParams[i].sqlParam != null
                            && param.queryLayerParams[i].sqlParam.returnFields != null) {
                        returnFields = param.queryLayerParams[i].sqlParam.returnFields;
                        break;
                    }
                }
            }
            recordSet.layerName = layerName;
            // A count of 0 means every field passing checkFieldInfo is returned.
            int returnFieldCount = returnFields != null ? returnFields.length : 0;
            FieldInfos fieldInfos = smRecordset.getFieldInfos();
            int fieldCount = fieldInfos.getCount();
            String[] joinFields = null;
            JoinItem[] joinItems = null;
            QueryLayerParam queryLayerParam = getQueryLayerParam(layerName, param.queryLayerParams);
            if (param.queryLayerParams != null && queryLayerParam != null) {
                joinItems = queryLayerParam.joinItems;
            }
            // The default is written back into param, so the caller sees RETURNATTRIBUTE
            // afterwards.
            if (param.returnResultSetInfo == null) {
                param.returnResultSetInfo = ReturnResultSetInfo.RETURNATTRIBUTE;
            }

            if (ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY.equals(param.returnResultSetInfo)
                    || ReturnResultSetInfo.RETURNATTRIBUTE.equals(param.returnResultSetInfo)) {
                if (returnFieldCount > 0) {
                    if (joinItems != null && joinItems.length > 0) {
                        // 关联查询时，字段名中的"."替换为分隔符
                        joinFields = new String[returnFields.length];
                        for (int i = 0; i < returnFields.length; i++) {
                            if (returnFields[i] != null) {
                                // Only join queries use the converted names, for both field info
                                // lookup and value reading. returnFields keeps the dotted names
                                // the client sent.
                                joinFields[i] = returnFields[i].replace(".", spliter);
                            }
                        }
                        recordSet.returnFields = returnFields;
                        recordSet.returnFieldTypes = new com.torrerio.services.commontypes.FieldType[returnFieldCount];
                        recordSet.returnFieldCaptions = new String[returnFieldCount];
                        for (int i = 0; i < returnFieldCount; i++) {
                            FieldInfo info = fieldInfos.get(joinFields[i]);
                            if (info != null) {
                                FieldType type = info.getType();
                                if (type != null) {
                                    com.torrerio.services.commontypes.Enum e = com.torrerio.services.commontypes.FieldType.parse(
                                            com.torrerio.services.commontypes.FieldType.class, type.name());
                                    if (e != null) {
                                        recordSet.returnFieldTypes[i] = (com.torrerio.services.commontypes.FieldType) e;
                                    }
                                }
                                recordSet.returnFieldCaptions[i] = info.getCaption();
                            }
                        }
                    } else {
                        recordSet.returnFields = returnFields;
                        recordSet.returnFieldTypes = new com.torrerio.services.commontypes.FieldType[returnFieldCount];
                        recordSet.returnFieldCaptions = new String[returnFieldCount];
                        for (int i = 0; i < returnFieldCount; i++) {
                            // Names absent from fieldInfos leave null type and caption slots at
                            // that index, rather than shifting later fields.
                            if (returnFields[i] != null && returnFields.length > 0 && fieldInfos.indexOf(returnFields[i]) != -1) {
                                FieldInfo info = fieldInfos.get(returnFields[i]);
                                if (info != null) {
                                    FieldType type = info.getType();
                                    if (type != null) {
                                        com.torrerio.services.commontypes.Enum e = com.torrerio.services.commontypes.FieldType.parse(
                                                com.torrerio.services.commontypes.FieldType.class, type.name());
                                        if (e != null) {
                                            recordSet.returnFieldTypes[i] = (com.torrerio.services.commontypes.FieldType) e;
                                        }
                                    }
                                    recordSet.returnFieldCaptions[i] = info.getCaption();
                                }
                            }
                        }
                    }
                } else {
                    // 未指定返回字段时，返回所有可用字段
                    int validCount = 0;
                    String[] names = new String[fieldCount];
                    String[] captions = new String[fieldCount];
                    com.torrerio.services.commontypes.FieldType[] types = new com.torrerio.services.commontypes.FieldType[fieldCount];
                    for (int i = 0; i < fieldCount; i++) {
                        FieldInfo info = fieldInfos.get(i);
                        if (checkFieldInfo(info)) {
                            // Turns the separator back into "." so the client sees the same names
                            // it uses in requests.
                            names[validCount] = info.getName().replace(spliter, ".");
                            captions[validCount] = info.getCaption();
                            FieldType type = info.getType();
                            if (type != null) {
                                com.torrerio.services.commontypes.Enum e = com.torrerio.services.commontypes.FieldType.parse(
                                        com.torrerio.services.commontypes.FieldType.class, type.name());
                                if (e != null) {
                                    types[validCount] = (com.torrerio.services.commontypes.FieldType) e;
                                }
                            }
                            validCount++;
                        }
                    }
                    recordSet.returnFields = new String[validCount];
                    recordSet.returnFieldCaptions = new String[validCount];
                    recordSet.returnFieldTypes = new com.torrerio.services.commontypes.FieldType[validCount];
                    for (int i = 0; i < validCount; i++) {
                        recordSet.returnFields[i] = names[i];
                        recordSet.returnFieldCaptions[i] = captions[i];
                        recordSet.returnFieldTypes[i] = types[i];
                    }
                }
            }

            if (recordCount > 0) {
                // The cursor is positioned once here, and the loop advances it with moveNext after
                // each record.
                smRecordset.moveTo(startRecord);
                int resultCount;
                // Worked example: with 10 records and start 3, an expectCount of 5 returns 5
                // records. An expectCount of 0, meaning no limit, or of 9, which exceeds the 7
                // remaining, returns 7.
                if (expectCount != 0 && expectCount <= recordCount - startRecord) {
                    resultCount = expectCount;
                } else {
                    resultCount = recordCount - startRecord;
                }
                recordSet.records = new Record[resultCount];
                Object value = null;
                FieldInfos recordFieldInfos = smRecordset.getFieldInfos();
                for (int i = 0; i < resultCount; i++) {
                    Record record = new Record();
                    if (ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY.equals(param.returnResultSetInfo)
                            || ReturnResultSetInfo.RETURNATTRIBUTE.equals(param.returnResultSetInfo)) {
                        if (returnFieldCount > 0) {
                            record.fieldValues = new String[returnFieldCount];
                            for (int j = 0; j < returnFieldCount; j++) {
                                value = null;
                                if (joinItems != null && joinItems.length > 0) {
                                    if (recordFieldInfos != null && joinFields[j] != null && recordFieldInfos.indexOf(joinFields[j]) != -1) {
                                        value = smRecordset.getFieldValue(joinFields[j]);
                                    }
                                } else if (recordFieldInfos != null && returnFields[j] != null && recordFieldInfos.indexOf(returnFields[j]) != -1) {
                                    value = smRecordset.getFieldValue(returnFields[j]);
                                }
                                if (value != null) {
                                    FieldInfo info;
                                    // joinFields is non-null only when join items and explicit
                                    // return fields are both present, matching the branch that
                                    // read the value.
                                    if (joinFields != null) {
                                        info = recordFieldInfos.get(joinFields[j]);
                                    } else {
                                        info = recordFieldInfos.get(returnFields[j]);
                                    }
                                    // 日期字段统一转换为 yyyy-MM-dd HH:mm:ss 格式
                                    if (info.getType().value() == FieldType.DATETIME.value()) {
                                        String text = value.toString();
                                        // The raw value's string form is parsed with this pattern.
                                        // Locale.US makes the English day and month names parse
                                        // regardless of the server locale.
                                        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyy",
                                                Locale.US);
                                        Date date = null;
                                        try {
                                            date = format.parse(text);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        record.fieldValues[j] = outFormat.format(date);
                                    } else {
                                        // Newlines and tabs are stripped from the value.
                                        String text = value.toString().replaceAll("\n", "").replaceAll("\t", "");
                                        record.fieldValues[j] = text;
                                    }
                                } else {
                                    // Null values become empty strings, so fieldValues stays
                                    // aligned index-for-index with returnFields.
                                    record.fieldValues[j] = "";
                                }
                            }
                        } else {
                            // Sized for all fields and then trimmed to validCount, keeping values
                            // aligned with the names listed when no return fields were given. Both
                            // loops apply the same checkFieldInfo filter.
                            String[] values = new String[fieldCount];
                            int validCount = 0;
                            for (int j = 0; j < fieldCount; j++) {
                                FieldInfo info = fieldInfos.get(j);
                                if (checkFieldInfo(info)) {
                                    value = smRecordset.getFieldValue(j);
                                    if (value != null) {
                                        // 日期字段统一转换为 yyyy-MM-dd HH:mm:ss 格式
                                        if (info.getType().value() == FieldType.DATETIME.value()) {
                                            String text = value.toString();
                                            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyy",
                                                    Locale.US);
                                            Date date = null;
                                            try {
                                                date = format.parse(text);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            values[validCount] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                                        } else {
                                            values[validCount] = value.toString().replaceAll("\n", "").replaceAll("\t", "");
                                        }
                                    } else {
                                        values[validCount] = "";
                                    }
                                    validCount++;
                                }
                            }
                            record.fieldValues = new String[validCount];
                            for (int j = 0; j < validCount; j++) {
                                record.fieldValues[j] = values[j];
                            }
                        }
                    }

                    Geometry smGeo = smRecordset.getGeometry();
                    if (smGeo != null) {
                        if (ReturnResultSetInfo.RETURNATTRIBUTEANDGEOMETRY.equals(param.returnResultSetInfo)
                                || ReturnResultSetInfo.RETURNGEOMETRY.equals(param.returnResultSetInfo)) {
                            // The shape is filled only when geometry is requested, but the center
                            // point is filled whenever a geometry exists.
                            record.shape = convertGeometry(smGeo);
                        }
                        com.torrerio.data.Point2D innerPoint = smGeo.getInnerPoint();
                        if (innerPoint != null) {
                            record.center = new Point2D(innerPoint.getX(), innerPoint.getY());
                        }
                        // The geometry is disposed only after both the shape conversion and the
                        // inner point have been read from it.
                        smGeo.dispose();
                    }
                    recordSet.records[i] = record;
                    smRecordset.moveNext();
                }
            }
            return recordSet;
        }

        Logger.warning(resource.getMessage("MapContainer.getRecordSet.smRecordset.null"), LogType.FILE, logName);
        return recordSet;
    }

										//工作空间
	
													//地图
	
								//未经standardizeMapParam处理过的缺省地图参数
	
									//缺省点对象样式
	
									//缺省线对象样式
	
									//缺省面对象样式
	
											//缺省文本对象颜色
	
										//缺省几何样式
	
	//同步锁
	
	// 资源文件读取类
											//缺省地图参数
	
	
	/**
	 * 从对象几何信息进行高亮显示
	 * 
	 * @param geometryEntity 要被高亮显示的对象
	 */
	private void highLightFromGeometry(com.torrerio.services.commontypes.Geometry geometryEntity, Style style)
	{
		// 将此几何对象转换为超图的几何对象
		Geometry effectGeometry = this.convertGeometry(geometryEntity);
		if (effectGeometry != null)
		{
			GeoStyle geoStyle = null;
			// 如果请求参数未指定高亮显示对象的风格，则根据对象类型来设置相应的高亮显示风格风格为超图风格Style对象
			if (style != null)
			{
				geoStyle = this.getGeoStyle(style);
			}
			else
			{
				if (geometryEntity.feature != null)
				{
					if (FeatureType.POINT.equals(geometryEntity.feature))
					{
						// 点的高亮显示样式
						geoStyle = this.defaultPointGeoStyle;
					}
					else if (FeatureType.LINE.equals(geometryEntity.feature)
							|| FeatureType.LINEM.equals(geometryEntity.feature))
					{
						// 线的高亮显示样式
						geoStyle = this.defaultLineGeoStyle;
					}
					else if (FeatureType.POLYGON.equals(geometryEntity.feature))
					{
						// 面的高亮显示样式
						geoStyle = this.defaultRegionGeoStyle;
					}
					else if (FeatureType.TEXT.equals(geometryEntity.feature))
					{
						// The TEXT branch leaves geoStyle null, so the default style is picked
						// below, but it is never applied because GEOTEXT geometries skip setStyle;
						// the colour lives in the text style instead.
						GeoText geoText = (GeoText) effectGeometry;
						// The text style is cloned and written back whole, so the geometry's own
						// style object is not changed in place; defaultTextColor must be non-null
						// here.
						TextStyle textStyle = geoText.getTextStyle()
								.clone();
						java.awt.Color geometryColor = new java.awt.Color(
								this.defaultTextColor.getRed(),
								this.defaultTextColor.getGreen(),
								this.defaultTextColor.getBlue());
						textStyle.setForeColor(geometryColor);
						geoText.setTextStyle(textStyle);
					}
				}
				// 使用默认GeoStyle
				if (geoStyle == null)
				{
					geoStyle = this.defaultGeoStyle;
				}
			}
			TrackingLayer trackingLayer = this.superMap.getTrackingLayer();
			if (trackingLayer != null && !effectGeometry.isEmpty())
			{
				// Text objects keep their TextStyle colour; a GeoStyle would not colour the text.
				if (!GeometryType.GEOTEXT.equals(effectGeometry.getType()))
				{
					effectGeometry.setStyle(geoStyle);
				}
				trackingLayer.add(effectGeometry, "");
			}
		}
		// The converted geometry is disposed even after it was added to the tracking layer; this
		// only works if add keeps its own copy, and it also runs when the layer was null or the
		// geometry empty.
		if (effectGeometry != null)
		{
			effectGeometry.dispose();
		}

	}
	
	/**
	 * 从对象几何信息进行高亮显示
	 * 
	 * @param geometry 要被高亮显示的对象
	 */
	private void highLightFromGeometry(Geometry geometry, Style style)
	{
		if (geometry != null)
		{
			GeoStyle geoStyle = null;
			// 如果请求参数未指定高亮显示对象的风格，则根据对象类型来设置相应的高亮显示风格风格为超图风格Style对象
			if (style != null)
			{
				geoStyle = this.getGeoStyle(style);
			}
			else
			{
				GeometryType geometryType = geometry.getType();
				if (geometryType != null)
				{
					if (GeometryType.GEOPOINT.equals(geometryType))
					{
						// 点的高亮显示样式
						geoStyle = this.defaultPointGeoStyle;
					}
					else if (GeometryType.GEOLINE.equals(geometryType)
							|| GeometryType.GEOLINEM.equals(geometryType))
					{
						// 线的高亮显示样式
						geoStyle = this.defaultLineGeoStyle;
					}
					else if (GeometryType.GEOREGION.equals(geometryType))
					{
						// 面的高亮显示样式
						geoStyle = this.defaultRegionGeoStyle;
					}
					else if (GeometryType.GEOTEXT.equals(geometryType))
					{
						// The caller's geometry is changed in place: its text style is replaced
						// with one using the default text colour.
						GeoText geoText = (GeoText) geometry;
						TextStyle textStyle = geoText.getTextStyle()
								.clone();
						java.awt.Color geometryColor = new java.awt.Color(
								this.defaultTextColor.getRed(),
								this.defaultTextColor.getGreen(),
								this.defaultTextColor.getBlue());
						textStyle.setForeColor(geometryColor);
						geoText.setTextStyle(textStyle);
					}
				}
				// 使用默认GeoStyle
				if (geoStyle == null)
				{
					geoStyle = this.defaultGeoStyle;
				}
			}
			TrackingLayer trackingLayer = this.superMap.getTrackingLayer();
			if (trackingLayer != null && !geometry.isEmpty())
			{
				if (!GeometryType.GEOTEXT.equals(geometry.getType()))
				{
					// setStyle also changes the caller's geometry, not a copy.
					geometry.setStyle(geoStyle);
				}
				trackingLayer.add(geometry, "");
			}
		}

	}
	
	/**
	 * 将Java对象属性信息设置给超图Record对象
	 * 
	 * @param entity 属性信息
	 * @param recordset 要被设置属性信息的Recordset对象
	 */
	private boolean updateFieldInfo(Entity entity, Recordset recordset)
	{
		boolean isSuccess = false;
		if (entity == null || recordset == null)
		{
			return isSuccess;
		}
		else
		{
			// No names or no values counts as nothing to update and returns success; mismatched
			// lengths count as failure.
			if (entity.fieldNames == null || entity.fieldNames.length == 0
					|| entity.fieldValues == null
					|| entity.fieldValues.length == 0)
			{
				isSuccess = true;
				return isSuccess;
			}
			else if (entity.fieldNames.length != entity.fieldValues.length)
			{
				return isSuccess;
			}
			else
			{
				FieldInfos superFieldInfos = null;
				FieldInfo superFieldInfo = null;

				// 1、获取Recordset的FieldInfos
				superFieldInfos = recordset.getFieldInfos();

				if (superFieldInfos != null)
				{
					// 2、更新属性信息
					for (int i = 0; i < entity.fieldValues.length; i++)
					{
						String objectName = entity.fieldNames[i];
						if (objectName == null || objectName.length() == 0)
						{
							continue;
						}
						else
						{
							// Names starting with "sm" are system fields and are never written,
							// except SmUserID; the test ignores case, so "SMID" and "SmX" are
							// skipped as well.
							if (objectName.toLowerCase().startsWith("sm")
									&& !objectName.toLowerCase().equals(
											"smuserid"))
							{
								continue;
							}
							String objectValue = entity.fieldValues[i];
							String recordValue;
							// A field missing from the recordset only logs a warning and is
							// compared against "", so a non-empty value still goes on to
							// setFieldValue below.
							if (superFieldInfos.indexOf(objectName) != -1)
							{
								Object recordValueObject = recordset
										.getFieldValue(objectName);
								if (recordValueObject != null)
								{
									recordValue = recordValueObject.toString();
								}
								else
								{
									recordValue = "";
								}
								// superFieldInfo is declared outside the loop, so for a missing
								// field it still holds the previous field's info, or null on the
								// first pass, and the checks below use that.
								superFieldInfo = superFieldInfos
										.get(objectName);

							}
							else
							{
								Logger.warning(
										resource.getMessage(
												"MapContainer.updataFieldInfo.FieldInfo.DoesnotExist",
												objectName), LogType.FILE,
										logName);
								recordValue = "";
							}

							// recordValue is never null here, so a null input always counts as
							// changed; an input equal to the stored text is skipped without a
							// write.
							if ((objectValue == null && recordValue == null)
									|| (objectValue != null && objectValue
											.equals(recordValue)))
							{
								// 属性未发生变化
								continue;
							}
							else
							{
								if (superFieldInfo != null
										&& superFieldInfo.isRequired()
										&& objectValue == null)
								{
									Logger.warning(
											resource.getMessage(
													"MapContainer.updataFieldInfo.FieldCannotBeNull",
													superFieldInfo.getName()),
											LogType.FILE, logName);
									// Returning stops the loop, but fields already written earlier
									// in this call keep their new values; the caller decides
									// whether to update or cancel the recordset.
									return isSuccess;
								}

								if (superFieldInfo != null
										&& FieldType.TEXT
												.equals(superFieldInfo.getType())
										&& superFieldInfo
												.isZeroLengthAllowed() == false
										&& objectValue != null
										&& objectValue.length() == 0)
								{
									Logger.warning(
											resource.getMessage(
													"MapContainer.updataFieldInfo.FieldCannotBeEmpty",
													superFieldInfo.getName()),
											LogType.FILE, logName);
									return isSuccess;
								}

								// 更新属性信息之前时间类型字段特殊处理
								try
								{
									// Only date fields parse the text, using the yyyy-MM-dd
									// pattern; e.g. "2010-03-05" becomes a Date at midnight local
									// time. Any other text is passed unchanged.
									if (FieldType.DATETIME
											.equals(superFieldInfo.getType()))
									{
										if (!recordset
												.setFieldValue(
														objectName,
														(new SimpleDateFormat(
																datePattern))
																.parse(objectValue)))
										{
											Logger.warning(
													resource.getMessage(
															"MapContainer.updataFieldInfo.UpdateFieldFailed",
															new String[] {
																	objectName,
																	objectValue }),
													LogType.FILE, logName);
											return isSuccess;
										}
									}
									else
									{
										if (!recordset.setFieldValue(
												objectName, objectValue))
										{
											Logger.warning(
													resource.getMessage(
															"MapContainer.updataFieldInfo.UpdateFieldFailed",
															new String[] {
																	objectName,
																	objectValue }),
													LogType.FILE, logName);
											return isSuccess;
										}
									}
								}
								catch (Exception e)
								{
									Logger.warning(Tool.getExceptionMsg(
											resource.getMessage(
													"MapContainer.updataFieldInfo.UpdateFieldFailed",
													new String[] { objectName,
															objectValue }), e),
											LogType.FILE, logName);
									return isSuccess;
								}
							}
						}

					}
					// Success only means no field failed; skipped and unchanged fields also count.
					isSuccess = true;
					return isSuccess;
				}
				else
				{
					Logger.warning(
							resource.getMessage("MapContainer.updataFieldInfo.getFieldInfos.null"),
							LogType.FILE, logName);
					return isSuccess;
				}
			}
		}
	}
	
	/**
	 * <p>
	 * <b>Description:</b> 设置目前的地图服务实例化类的图层集合
	 * </p>
	 * @param layerCollection 地图服务实例化类的LayerCollection
	 * @return 返回新生成的SuperMap图层集合
	 * @throws Exception 如果传入的图层集合不合法或者图层集合设置失败，抛出异常
	 */
	public LayerCollection setDefaultLayerCollection(
			LayerCollection layerCollection) throws Exception
	{
		LayerCollection resultLayerCollection = null;
		
		Logger.debug(resource.getMessage("MapContainer.setDefaultLayerCollection.enter.setDefaultLayerCollection"), LogType.FILE, logName);
		
		this.imgLock.lock();
		try
		{
			Boolean isSuccess = false;
			if (!isSuccess)
			{
				// 检查layerCollection是否合法
				if (layerCollection == null || layerCollection.getCount() <= 0)
				{
					throw new Exception(
							"setDefaultLayerCollection failed: layerCollection is null"
									+ " or count of layerCollection is 0");
				}
				
				// 检查layerCollection是否是合法的SuperMap图层集合
				if (!this.checkIsSuperMapLayerCollection(layerCollection))
				{
					throw new Exception("setDefaultSuperMapLayerCollection操作失败："
							+ "传入layerCollection图层集合名不是标准的SuperMap的LayerCollection集合");
				}
				
				// 新设置的图层集合是否是有效的图层集合
				if (layerCollection.getLayerSetting() == null
						|| !LayerSettingType.SUPERMAPCOLLECTION
								.equals(layerCollection.getLayerSetting().layerSettingType)
						|| !(layerCollection.getLayerSetting() instanceof SuperMapCollectionLayerSetting))
				{
					throw new Exception("setDefaultSuperMapLayerCollection操作失败："
							+ "传入layerCollection图层集合类型不是LayerSettingType.SUPERMAPCOLLECTION");
				}
				
				// Throws a NullPointerException if defaultMapParam or its collection is null,
				// before the explicit check further down runs.
				this.defaultMapParam.layerCollection.getCount();

				// 原始默认地图参数的图层集合中是否有SuperMap图层集合
				LayerCollection originalSuperMapCollection = this
						.getSuperMapCollection(this.defaultMapParam.layerCollection);
				
				if (originalSuperMapCollection == null)
				{
					throw new Exception(
							"setDefaultSuperMapLayerCollection操作失败：，默认地图参数defaultMapParam中没有LayerSettingType.SUPERMAPCOLLECTION类型的图层集合");
				}
				
				// index counts only layers actually added, so skipped layers leave no gaps; e.g.
				// with 3 layers where the 2nd lacks dataset info, the result holds positions 0 and
				// 1.
				int index = 0;

				// 新生成原始默认地图参数中的SuperMap图层集合
				SuperMapCollectionLayerSetting resultSetting = new SuperMapCollectionLayerSetting();
				SuperMapCollectionLayerSetting newSetting = (SuperMapCollectionLayerSetting) layerCollection
						.getLayerSetting();
				resultSetting.serviceAddress = newSetting.serviceAddress;
				resultSetting.servicePort = newSetting.servicePort;
				resultLayerCollection = new LayerCollection(resultSetting);
				
				// 逐个处理图层集合中的图层
				for (int i = 0; i < layerCollection.getCount(); i++)
				{
					// 该位置处的新设置的图层
					Layer layer = layerCollection.get(i);
					if (layer == null)
					{
						throw new Exception("setDefaultLayerCollection failed: the layer of position " + i + " of layerCollection is null");
					}
					
					// 与该位置处的图层设置相同的原始默认地图参数的图层
					Layer originalLayer = originalSuperMapCollection.get(layer.name);
					// A layer named in the original collection must keep its original setting;
					// only its order and presence may change.
					if (originalLayer != null)
					{
						if (layer.isHavingValidDatasetInfo())
						{
							SuperMapLayerSetting cloneSetting = new SuperMapLayerSetting(
									(SuperMapLayerSetting) originalLayer.getLayerSetting());
							
							if (!cloneSetting.equals(layer.getLayerSetting()))
							{
								throw new Exception("setDefaultLayerCollection failed: layerSetting of Layer("
										+ originalLayer.name + ") of LayerCollection does not match"
										+ " the type of the same layer of defaultMapParam");
							}
							
							if (resultLayerCollection.addLayer(index, layer))
							{
								index++;
							}
							else
							{
								throw new Exception("setDefaultLayerCollection failed: Adding Layer("
										+ originalLayer.name + ") to the position " + index
										+ " of result LayerCollection failed");
							}
						}
						else
						{
							// A known layer without valid dataset info is dropped with a warning
							// instead of failing the whole call.
							Logger.warning(resource
									.getMessage(
											"MapContainer.setDefaultLayerCollection.LayerNotHaveValidDatasetInfo",
											i + ""), LogType.FILE, this.logName);
						}
					}
					else
					{
						// 地图服务实例化类的SuperMap图层集合
						Layers superMapLayers = this.superMap.getLayers();
						com.torrerio.mapping.Layer superMapLayer = null;

						// 如果原始图层与该图层同名，则不增加图层
						if (layer.name != null && superMapLayers.contains(layer.name))
						{
							superMapLayer = superMapLayers.get(layer.name);
	
							// 原始图层的对应的数据集
							Dataset dataset = superMapLayer.getDataset();
							
							// 新设置图层的图层设置
							SuperMapLayerSetting superMapLayerSetting = new SuperMapLayerSetting(
									(SuperMapLayerSetting) layer.getLayerSetting());
							
							if (superMapLayerSetting.superMapLayerType != null)
							{
								// The parsed value is thrown away; only a type that cannot be
								// parsed is rejected, through the exception.
								DatasetType.parse(DatasetType.class,
										superMapLayerSetting.superMapLayerType.value());
							}
							else
							{
								throw new Exception("setDefaultLayerCollection failed: type of Layer"
										+ " of LayerCollection is null");
							}
							
							if (dataset == null)
							{
								throw new Exception("setDefaultLayerCollection failed: type of Layer("
										+ layer.name + ") of LayerCollection does not match"
										+ " the type of corresponding dataset");
							}

							if (resultLayerCollection.addLayer(index, layer))
							{
								index++;
							}
							else
							{
								throw new Exception("setDefaultLayerCollection failed: Adding Layer("
										+ layer.name + ") to the position " + index
										+ " of result LayerCollection failed");
							}
						}
						else
						{
							// 新图层的图层设置，可能为新增图层
							LayerSetting layerSetting = layer.getLayerSetting();
							if (layerSetting == null || !LayerSettingType.SUPERMAP.equals(layerSetting.layerSettingType))
							{
								throw new Exception("setDefaultLayerCollection failed:图层layer.layerSetting非法");
							}
							SuperMapLayerSetting newSuperMapLayerSetting = (SuperMapLayerSetting)layerSetting;
							if (newSuperMapLayerSetting.datasetInfo == null
									|| newSuperMapLayerSetting.datasetInfo.datasetName == null
									|| newSuperMapLayerSetting.datasetInfo.datasourceName == null)
							{
								throw new Exception("setDefaultLayerCollection failed:图层layer.layerSetting.datasetInfo非法");
							}
							
							// 地图服务实例化类的SuperMap工作空间所有数据源
							Datasources superMapDatasources = this.superWorkspace.getDatasources();
							
							if (superMapDatasources != null)
							{
								//检查数据源是否存在
								if (!superMapDatasources.contains(newSuperMapLayerSetting.datasetInfo.datasourceName))
								{
									throw new Exception("setDefaultLayerCollection failed：dataSource("
											+ newSuperMapLayerSetting.datasetInfo.datasourceName
											+ ") of the layer in position " + i + " does not exists");
								}
								
								Datasource datasource = superMapDatasources
										.get(newSuperMapLayerSetting.datasetInfo.datasourceName);
								
								Datasets datasets = datasource.getDatasets();
								if (datasets != null)
								{
									//检查数据集是否存在
									if (!datasets.contains(newSuperMapLayerSetting.datasetInfo.datasetName))
									{
										throw new Exception("setDefaultLayerCollection failed：dataset("
												+ newSuperMapLayerSetting.datasetInfo.datasetName
												+ ")  of the layer in position " + i + " does not exists");
									}
									// A new layer is added to the live map, and the result holds
									// the Layer read back from it, not the one in the request.
									superMapLayer = superMapLayers.add(
											datasets.get(newSuperMapLayerSetting.datasetInfo.datasetName), true);
									
									//检查图层是否添加成功
									if (superMapLayer == null)
									{
										throw new Exception("setDefaultLayerCollection failed：layers.addDataset("
												+ newSuperMapLayerSetting.datasetInfo.datasetName + ") failed");
									}
									if (resultLayerCollection.addLayer(index, this.getLayer(superMapLayer)))
									{
										index++;
									}
									else
									{
										throw new Exception("setDefaultLayerCollection failed: Adding Layer(" + layer.name
												+ ") to the position " + index + " of result LayerCollection failed");
									}
								}
								else
								{
									throw new Exception(
											"setDefaultLayerCollection failed：datasets of Datasource("
													+ datasource.getAlias() + ") is null");
								}
							}
							else
							{
								throw new Exception(
										"setDefaultLayerCollection failed：datasources is null");
							}
						}
					}
				}
				
				// 将新生成的原始默认地图参数中的SuperMap图层集合设为原始默认地图参数的图层
				if (this.defaultMapParam != null && this.defaultMapParam.layerCollection != null)
				{
					int superMapCollectionIndex = -1;
					for (int i = 0; i < this.defaultMapParam.layerCollection.getCount(); i++)
					{
						Layer tempLayer = this.defaultMapParam.layerCollection.get(i);
						if (tempLayer != null
								&& tempLayer.getLayerSetting() != null
								&& LayerSettingType.SUPERMAPCOLLECTION
										.equals(tempLayer.getLayerSetting().layerSettingType))
						{
							superMapCollectionIndex = i;
							break;
						}
					}

					if (superMapCollectionIndex != -1)
					{
						// Replaces the first SUPERMAPCOLLECTION entry only; others are left in
						// place.
						this.defaultMapParam.layerCollection.setLayer(superMapCollectionIndex,
								resultLayerCollection);
					}
					else
					{
						this.defaultMapParam.layerCollection.addLayer(
								this.defaultMapParam.layerCollection.getCount(),
								resultLayerCollection);
					}
				}
				else
				{
					throw new Exception("setDefaultSuperMapLayerCollection操作失败："
							+ "默认地图参数defaultMapParam或者默认地图参数的图层集合defaultMapParam.layerCollection为空");
				}
			}
		}
		finally
		{
			this.imgLock.unlock();
		}
		Logger.debug(
				resource.getMessage("MapContainer.setDefaultLayerCollection.exit.setDefaultLayerCollection"),
				LogType.FILE, logName);
		return resultLayerCollection;

	}

	/**
	 * <p><b>Description:</b> 获得原始默认地图参数 </p>
	 * @return 返回原始默认地图参数的拷贝对象
	 */
	public MapParam getOriginalDefaultMapParam( )
	{
		// Returns a copy so callers cannot change the stored original parameters.
		return new MapParam(this.originalDefaultMapParam);
	}
	
	/**
	 * 检验FieldInfo是否可以在生成新字段或更新字段的时候添加
	 * 
	 * @param fieldInfo FieldInfo对象
	 * @return 如果可以使用，返回true；否则返回false
	 */
	private boolean checkFieldInfo(FieldInfo fieldInfo)
	{
		boolean isSuccess = false;
		if (fieldInfo != null)
		{
			FieldType type = fieldInfo.getType();
			if (FieldType.BOOLEAN.equals(type) || FieldType.BYTE.equals(type)
					|| FieldType.LONGBINARY.equals(type))
			{
				isSuccess = false;
			}
			else
			{
				// Allowed are all non-"SM" names plus a fixed list of system fields; other "SM"
				// fields are rejected. Boolean, byte and long binary types are always rejected.
				// getName must not return null.
				String fieldName = fieldInfo.getName().toUpperCase();
				if (!fieldName.startsWith("SM")
						|| fieldName.equals("SMID")
						|| fieldName.equals("SMX")
						|| fieldName.equals("SMY")
						|| fieldName.equals("SMUSERID")
						|| fieldName.equals("SMLENGTH")
						|| fieldName.equals("SMAREA") || fieldName
							.equals("SMPERIMETER"))
				{
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * 判断数据集的类型，是否是矢量类型
	 * 
	 * @param dataset 数据集
	 * @return 如果是矢量类型，返回true；否则返回false
	 */
	private boolean isVector(Dataset dataset)
	{
		boolean isSuccess = false;
		// A null dataset throws. Every type not listed here, such as grid or image types, counts
		// as not vector.
		DatasetType datasetType = dataset.getType();
		if (DatasetType.POINT.equals(datasetType)
				|| DatasetType.LINE.equals(datasetType)
				|| DatasetType.REGION.equals(datasetType)
				|| DatasetType.TEXT.equals(datasetType)
				|| DatasetType.NETWORK.equals(datasetType)
				|| DatasetType.LINEM.equals(datasetType)
				|| DatasetType.CAD.equals(datasetType)
				|| DatasetType.TABULAR.equals(datasetType))
		{
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 检查图层集合是否为标准的SuperMap的LayerCollection集合
	 * @param layerCollection 图层集合
	 * @return 如果图层集合为标准的SuperMap的LayerCollection集合，返回true，否则返回false;
	 */
	protected boolean checkIsSuperMapLayerCollection(
		LayerCollection layerCollection)
	{
		boolean isSuccess = true;
		// 检查layerCollection是否是合法的SuperMap图层集合
		if (layerCollection != null)
		{
			for (int i = 0; i < layerCollection.getCount(); i++)
			{
				Layer tempLayer = layerCollection.get(i);
				// Any nested collection makes the collection non-standard; null entries are
				// ignored. A null collection counts as standard.
				if (tempLayer != null && tempLayer instanceof LayerCollection)
				{
					isSuccess = false;
					break;
				}
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * 检查传入的地图参数的合法性，不合法的部分用默认地图参数补齐并输出信息
	 * 
	 * @param mapParam 地图参数
	 * @return 补齐后的地图参数
	 */
	protected MapParam standardizeMapParam(MapParam mapParam)
	{
		if (mapParam == null)
		{
			Logger.info(resource.getMessage("MapContainer.standardizeMapParam.MapParam.null"),
					LogType.FILE, logName);
			mapParam = new MapParam(this.defaultMapParam);
		}

		if (mapParam.viewer == null || mapParam.viewer.getWidth() <= 0
				|| mapParam.viewer.getHeight() <= 0)
		{
			Logger.info(
					resource.getMessage("MapContainer.standardizeMapParam.MapParam.viewer.illegal"),
					LogType.FILE, logName);
			mapParam.viewer = new Rect(this.defaultMapParam.viewer);
		}

		if (mapParam.viewBounds == null || mapParam.viewBounds.getWidth() <= 0
				|| mapParam.viewBounds.getHeight() <= 0)
		{
			Logger.info(
					resource.getMessage("MapContainer.standardizeMapParam.MapParam.viewBounds.illegal"),
					LogType.FILE, logName);
			mapParam.viewBounds = new Rect2D(this.defaultMapParam.viewBounds);
		}

		if (mapParam.mapBounds == null)
		{
			Logger.info(
					resource.getMessage("MapContainer.standardizeMapParam.MapParam.viewBouds.null"),
					LogType.FILE, logName);
			mapParam.mapBounds = new Rect2D(this.defaultMapParam.mapBounds);
		}

		if (mapParam.layerCollection == null
				|| mapParam.layerCollection.getCount() == 0)
		{
			Logger.info(
					resource.getMessage("MapContainer.standardizeMapParam.MapParam.layerCollection.null"),
					LogType.FILE, logName);
			mapParam.layerCollection = new LayerCollection(
					this.defaultMapParam.layerCollection);
		}

		return mapParam;
	}

	/**
	 * 获取SuperMap图层集合
	 * 
	 * @param layerCollection 图层集合
	 * @return 返回layerCollection中LayerSettingType为SUPERMAPCOLLECTION的LayerCollection
	 */
	protected LayerCollection getSuperMapCollection(LayerCollection layerCollection)
	{
		LayerCollection superMapCollection = null;
		// 检查layerCollection是否是合法的SuperMap图层集合
		if (layerCollection != null)
		{
			int count = layerCollection.getCount();
			for (int i = 0; i < count; i++)
			{
				Layer tempLayer = layerCollection.get(i);
				// getLayerSetting must not return null for a nested collection, or this throws.
				if (tempLayer != null && tempLayer instanceof LayerCollection
						&& LayerSettingType.SUPERMAPCOLLECTION
								.equals(tempLayer.getLayerSetting().layerSettingType))
				{
					superMapCollection = (LayerCollection) tempLayer;
					break;
				}
			}
		}
		return superMapCollection;
	}

	/**
	 * 获取网络数据集的点数据集
	 * @param superMapDatasets 数据集集合
	 * @param nodeDatasetName 网络数据集的结点数据集的名称
	 * @return 返回对应的网络的结点数据集
	 */
	private Dataset getNetworkPointDataset(Datasets superMapDatasets, String nodeDatasetName)
	{
		DatasetVector pointDataset = null;
		if (superMapDatasets != null && nodeDatasetName != null
				&& !superMapDatasets.contains(nodeDatasetName))
		{
			// lastIndexOf does not require "_Node" at the end, so "A_Node_1" looks for a network
			// named "A".
			int index = nodeDatasetName.lastIndexOf("_Node");
			if (index != -1)
			{
				// 该网络数据集
				Dataset networkDatasource = superMapDatasets.get(nodeDatasetName
						.substring(0, index));
				if (networkDatasource != null
						&& DatasetType.NETWORK.equals(networkDatasource.getType()))
				{
					if (networkDatasource instanceof DatasetVector)
					{
						pointDataset = ((DatasetVector) networkDatasource).getChildDataset();
					}
				}
			}
		}
		return pointDataset;
	}

	public String customInvoke(String value) throws Exception {
		throw new UnsupportedOperationException();
	}
	private class QueryType {
		static final int BYDISTANCE = 0; // 按距离查询
		static final int BYGEOMETRY = 1; // 空间查询
		static final int FIND = 2; // Find 查询
		static final int SQL = 3; // SQL 查询
	}
	
	public boolean clearCache(ClearCacheParam param) throws Exception {
		boolean cleared = true;
		// Holds imgLock for the whole operation, so cache deletion and regeneration do not
		// interleave with other work that takes this lock. The finally block releases it on every
		// return and exception.
		imgLock.lock();
		try {
			if (param == null || param.mapName == null || param.mapName.length() <= 0){
				String message = resource.getMessage("MapService.clearCache.argument.clearCacheParam.null");//clearCacheParam是null,请重新设置后再次调用该方法
				Logger.warning(resource.getMessage("MapService.clearCache.exception", message), LogType.FILE, logName);
				throw new IllegalArgumentException(message);
			}
			String cacheType = "";
			// A non-blank customParams overrides the type inferred from the strategy class.
			if (param.customParams != null && param.customParams.trim().length() > 0) {
				cacheType = param.customParams.trim();
			} else if ("com.torrerio.services.utility.CacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy.getClass().getName())) {
				cacheType = "default";
			} else if ("com.torrerio.services.utility.SimpleCacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy
					.getClass().getName())
					|| "com.torrerio.services.utility.QuickCacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy
							.getClass().getName())) {
				cacheType = "simple";
			}
			// 删除缓存数据
			if ("simple".equalsIgnoreCase(cacheType)) {//删除simple缓存
				// When no scales are given, the scales are found from the directories already on
				// disk.
				if (param.mapScales == null || param.mapScales.length == 0) {
					File file = new File(cacheManager.output);
					if (!file.exists() || !file.isDirectory()) {
						// A missing or empty cache directory counts as success, because there is
						// nothing to delete.
						return cleared;
					}

					String[] strs = file.list();
					if (strs == null || strs.length <= 0) {
						return cleared;
					}

					for (int i = 0; i < strs.length; i++) {
						String str = strs[i];
						// With a picture size given, only the directory for that size is scanned.
						// Without one, every directory of the map is scanned and the size is taken
						// from the directory name.
						if (param.picHeight > 0 && param.picWidth > 0) {
							// 匹配相应的图片大小的缓存目录
							if (str.equalsIgnoreCase(param.mapName + "_" + param.picWidth + "x" + param.picHeight)) {
								File file1 = new File(cacheManager.output + File.separator + str);
								if (!file1.exists() || !file1.isDirectory()) {
									continue;
								}

								String[] strs2 = file1.list();
								if (strs2 == null || strs2.length <= 0) {
									continue;
								}

								// mapScales is replaced for each matching directory, so only the
								// last match listed decides which scales are cleared.
								param.mapScales = new double[strs2.length];
								for (int k = 0; k < param.mapScales.length; k++) {
									// Sub-directory names are scale denominators, so "5000"
									// becomes scale 0.0002. A name that is not a number throws
									// NumberFormatException.
									param.mapScales[k] = 1 / Double.parseDouble(strs2[k]);
								}
							}
						} else {
							// 清理该地图的所有缓存
							if (str.indexOf(param.mapName) != -1) {
								// 匹配相应的图片大小的缓存目录
								param.picWidth = Integer.parseInt(str.substring(str.indexOf("_") + 1, str.indexOf("x")));
								param.picHeight = Integer.parseInt(str.substring(str.indexOf("x") + 1));

								File file1 = new File(cacheManager.output + File.separator + str);
								if (!file1.exists() || !file1.isDirectory()) {
									continue;
								}

								String[] strs2 = file1.list();
								if (strs2 == null || strs2.length <= 0) {
									continue;
								}

								param.mapScales = new double[strs2.length];
								for (int k = 0; k < param.mapScales.length; k++) {
									param.mapScales[k] = 1 / Double.parseDouble(strs2[k]);
								}
							}
						}

					}
				}

				// Without bounds or scales there is no tile range to delete, so this returns true.
				if (param.bounds == null || param.mapScales == null || param.mapScales.length <= 0) {
					return cleared;
				}

				cleared = clearSimpleCache(param, false);

			} else if ("default".equalsIgnoreCase(cacheType)) {//默认：删除外部缓存

				MapParam clearCacheMapParam = this.getDefaultMapParam();
				// 此处设置ReturnImage为false，只为了得到mapbounds，不需要返回图片
				boolean isReturnImage = clearCacheMapParam.returnImage;
				clearCacheMapParam.returnImage = false;
				MapImage mapImage = this.getMapImage(clearCacheMapParam);
				clearCacheMapParam.mapBounds = new Rect2D(mapImage.returnMapParam.mapBounds);
				clearCacheMapParam.returnImage = isReturnImage;
				if (clearCacheMapParam == null) {
					// 默认地图参数是null
					String message = resource.getMessage("MapContainer.clearCache.argument.defaultMapParam.null", param.mapName);
					Logger.warning(resource.getMessage("MapContainer.clearCache.exception", message), LogType.FILE, logName);
				} else if (!clearCacheMapParam.isCacheEnabled) {
					// MapParam中isCacheEnabled参数设置为false,请将该参数设为true
					String message = resource.getMessage("MapContainer.clearCache.argument.defaultMapParambyisCacheEnabled.false");
					Logger.warning(resource.getMessage("MapContainer.clearCache.exception", message), LogType.FILE, logName);
				}
				if (param != null) {
					if (cacheManager != null) {
						cleared = cacheManager.reset(param, clearCacheMapParam);
					} else {
						Logger.warning(resource.getMessage("MapContainer.clearCache.argument.cacheManager.null"), LogType.FILE, logName);
						cleared = false;
					}
				} else {
					cleared = false;
				}
			}
		} finally {
			imgLock.unlock();
		}
		return cleared;
	}

	/**
	 * 清除缓存，isUpdateCache为true时重新生成被清除的切片
	 * 
	 * @param param
	 * @param isUpdateCache
	 * @return
	 * @throws Exception
	 */
	public boolean clearCache(ClearCacheParam param, boolean isUpdateCache) throws Exception {
		// When isUpdateCache is false, this delegates to the single-argument form and nothing is
		// regenerated.
		if (isUpdateCache) {
			boolean cleared = true;
			imgLock.lock();
			try {
				if (param == null || param.mapName == null || param.mapName.length() <= 0){
					String message = resource.getMessage("MapService.clearCache.argument.clearCacheParam.null");//clearCacheParam是null,请重新设置后再次调用该方法
					Logger.warning(resource.getMessage("MapService.clearCache.exception", message), LogType.FILE, logName);
					throw new IllegalArgumentException(message);
				}
				String cacheType = "";
				if (param.customParams != null && param.customParams.trim().length() > 0) {
					cacheType = param.customParams.trim();
				} else if ("com.torrerio.services.utility.CacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy.getClass().getName())) {
					cacheType = "default";
				} else if ("com.torrerio.services.utility.SimpleCacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy
						.getClass().getName())
						|| "com.torrerio.services.utility.QuickCacheStrategy".equalsIgnoreCase(cacheManager.cacheStrategy
								.getClass().getName())) {
					cacheType = "simple";
				}
				// 删除缓存数据
				if ("simple".equalsIgnoreCase(cacheType)) {//删除simple缓存
					if (param.mapScales == null || param.mapScales.length == 0) {
						File file = new File(cacheManager.output);
						if (!file.exists() || !file.isDirectory()) {
							return cleared;
						}

						String[] strs = file.list();
						if (strs == null || strs.length <= 0) {
							return cleared;
						}

						for (int i = 0; i < strs.length; i++) {
							String str = strs[i];
							if (param.picHeight > 0 && param.picWidth > 0) {
								// 匹配相应的图片大小的缓存目录
								if (str.equalsIgnoreCase(param.mapName + "_" + param.picWidth + "x" + param.picHeight)) {
									File file1 = new File(cacheManager.output + File.separator + str);
									if (!file1.exists() || !file1.isDirectory()) {
										continue;
									}

									String[] strs2 = file1.list();
									if (strs2 == null || strs2.length <= 0) {
										continue;
									}

									param.mapScales = new double[strs2.length];
									for (int k = 0; k < param.mapScales.length; k++) {
										param.mapScales[k] = 1 / Double.parseDouble(strs2[k]);
									}
								}
							} else {
								// 清理该地图的所有缓存
								if (str.indexOf(param.mapName) != -1) {
									// 匹配相应的图片大小的缓存目录
									param.picWidth = Integer.parseInt(str.substring(str.indexOf("_") + 1, str.indexOf("x")));
									param.picHeight = Integer.parseInt(str.substring(str.indexOf("x") + 1));

									File file1 = new File(cacheManager.output + File.separator + str);
									if (!file1.exists() || !file1.isDirectory()) {
										continue;
									}

									String[] strs2 = file1.list();
									if (strs2 == null || strs2.length <= 0) {
										continue;
									}

									param.mapScales = new double[strs2.length];
									for (int k = 0; k < param.mapScales.length; k++) {
										param.mapScales[k] = 1 / Double.parseDouble(strs2[k]);
									}
								}
							}

						}
					}

					if (param.bounds == null || param.mapScales == null || param.mapScales.length <= 0) {
						return cleared;
					}

					cleared = clearSimpleCache(param, isUpdateCache);

				} else if ("default".equalsIgnoreCase(cacheType)) {//默认：删除外部缓存

					MapParam clearCacheMapParam = this.getDefaultMapParam();
					// 此处设置ReturnImage为false，只为了得到mapbounds，不需要返回图片
					boolean isReturnImage = clearCacheMapParam.returnImage;
					clearCacheMapParam.returnImage = false;
					MapImage mapImage = this.getMapImage(clearCacheMapParam);
					clearCacheMapParam.mapBounds = new Rect2D(mapImage.returnMapParam.mapBounds);
					clearCacheMapParam.returnImage = isReturnImage;
					if (clearCacheMapParam == null) {
						// 默认地图参数是null
						String message = resource.getMessage("MapContainer.clearCache.argument.defaultMapParam.null", param.mapName);
						Logger.warning(resource.getMessage("MapContainer.clearCache.exception", message), LogType.FILE, logName);
					} else if (!clearCacheMapParam.isCacheEnabled) {
						// MapParam中isCacheEnabled参数设置为false,请将该参数设为true
						String message = resource.getMessage("MapContainer.clearCache.argument.defaultMapParambyisCacheEnabled.false");
						Logger.warning(resource.getMessage("MapContainer.clearCache.exception", message), LogType.FILE, logName);
					}
					if (param != null) {
						if (cacheManager != null) {
							cleared = cacheManager.reset(param, clearCacheMapParam);
							// After the cache manager resets, every tile of each scale inside
							// param.bounds is rendered again as PNG.
							if (cleared & isUpdateCache) {
								// 重新生成该图层的缓存
								for (double sc : param.mapScales) {
									int[][] indexs = getIndex(param.picWidth, param.picHeight, sc, param.bounds);
									for (int i = indexs[0][0]; i <= indexs[0][1]; i++) {
										for (int j = indexs[1][0]; j <= indexs[1][1]; j++) {
											Rect2D rect2d = getTileBounds(i, j, sc, param.picWidth, param.picHeight);
											MapParam mapParam = getDefaultMapParam();
											mapParam.viewBounds = rect2d;
											mapParam.viewer = new Rect(0, 0, param.picWidth, param.picHeight);
											// The rectify step is based on the view bounds, so
											// each rendered tile covers exactly rect2d at the
											// requested pixel size.
											mapParam.rectify(clearCacheMapParam, MapParam.RectifyType.BYVIEWBOUNDS);
											mapParam.rectifyType = MapParam.RectifyType.BYVIEWBOUNDS;
											mapParam.option.indexX = i;
											mapParam.option.indexY = j;
											mapParam.option.format = ImageFormat.PNG;
											viewByBounds(rect2d, mapParam);
										}
									}
								}
							}
						} else {
							Logger.warning(resource.getMessage("MapContainer.clearCache.argument.cacheManager.null"), LogType.FILE, logName);
							cleared = false;
						}
					} else {
						cleared = false;
					}
				}
			} finally {
				imgLock.unlock();
			}
			return cleared;
		} else {
			return this.clearCache(param);
		}
	}

	public int[][] getIndex(int imageWidth, int imageHeight, double scale, Rect2D bounds) {
		double tileWidth = getTileWidth(imageWidth, scale);
		// This overload always uses square tiles, with the height equal to the width.
		return getIndex(tileWidth, tileWidth, bounds);
	}

	/**
	 * 获取需要缓存的行列号
	 * 
	 * @param imageWidth
	 * @param imageHeight
	 * @param scale
	 * @param bounds
	 * @param cacheType
	 * @return
	 */
	public int[][] getIndex(int imageWidth, int imageHeight, double scale, Rect2D bounds, String cacheType) {
		double tileWidth = getTileWidth(imageWidth, scale);
		double tileHeight = tileWidth;
		// Only the "sp3" cache type derives the tile height separately. Every other type uses
		// square tiles.
		if ("sp3".equalsIgnoreCase(cacheType)) {
			tileHeight = getTileHeight(imageHeight, scale);
		}
		return getIndex(tileWidth, tileHeight, bounds);
	}

	/**
	 * 获取请求需要缓存的行列号
	 * 
	 * @param tileWidth
	 * @param tileHeight
	 * @param bounds
	 * @return
	 */
	private int[][] getIndex(double tileWidth, double tileHeight, Rect2D bounds) {
		int[][] resultIndex = new int[2][2];
		// floor keeps indices correct for bounds left of or above the map origin, where they
		// become negative instead of being truncated toward zero. Example: an offset of -0.5 tiles
		// gives -1.
		int i = (int) Math.floor((bounds.leftBottom.x - defaultMapParam.mapBounds.leftBottom.x) / tileWidth);
		int j = (int) Math.floor((bounds.rightTop.x - defaultMapParam.mapBounds.leftBottom.x) / tileWidth);
		int k = (int) Math.floor((defaultMapParam.mapBounds.rightTop.y - bounds.rightTop.y) / tileHeight);
		int l = (int) Math.floor((defaultMapParam.mapBounds.rightTop.y - bounds.leftBottom.y) / tileHeight);
		resultIndex[0] = new int[] { i, j };
		resultIndex[1] = new int[] { k, l };
		return resultIndex;
	}

	/**
	 * 通过切片行列号获取切片范围
	 * 
	 * @param i
	 * @param j
	 * @param scale
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 */
	public Rect2D getTileBounds(int i, int j, double scale, int imageWidth, int imageHeight) {
		double tileWidth = getTileWidth(imageWidth, scale);
		return getBounds(tileWidth, tileWidth, i, j);
	}

	/**
	 * 通过切片行列号获取切片范围
	 * 
	 * @param i
	 * @param j
	 * @param scale
	 * @param imageWidth
	 * @param imageHeight
	 * @param cacheType
	 * @return
	 */
	public Rect2D getTileBounds(int i, int j, double scale, int imageWidth, int imageHeight, String cacheType) {
		double tileWidth = getTileWidth(imageWidth, scale);
		double tileHeight = tileWidth;
		if ("sp3".equalsIgnoreCase(cacheType)) {
			tileHeight = getTileHeight(imageHeight, scale);
		}
		return getBounds(tileWidth, tileHeight, i, j);
	}

	/**
	 * 获取切片的范围
	 * 
	 * @param tileWidth
	 * @param tileHeight
	 * @param i
	 * @param j
	 * @return
	 */
	private Rect2D getBounds(double tileWidth, double tileHeight, int i, int j) {
		Rect2D tempRect2D = new Rect2D();
		Rect2D bounds = defaultMapParam.mapBounds;
		// Inverse of getIndex. Column i starts i tiles right of the map's left edge, and row j
		// starts j tiles below its top edge.
		double x1 = bounds.leftBottom.x + i * tileWidth;
		double x2 = x1 + tileWidth;
		double y2 = bounds.rightTop.y - j * tileHeight;
		double y1 = y2 - tileHeight;
		tempRect2D.leftBottom = new Point2D(x1, y1);
		tempRect2D.rightTop = new Point2D(x2, y2);
		return tempRect2D;
	}

	private double getTileWidth(int imageWidth, double scale) {
		return defaultMapParam.viewBounds.getWidth() * defaultMapParam.mapScale * imageWidth
				/ (scale * defaultMapParam.viewer.getWidth());
	}

	private double getTileHeight(int imageHeight, double scale) {
		return defaultMapParam.viewBounds.getHeight() * defaultMapParam.mapScale * imageHeight
				/ (scale * defaultMapParam.viewer.getHeight());
	}
	
	
	/**
	 * Compares canonical paths so that "..", "." and symbolic links are resolved before the prefix
	 * test. The separator is appended so that a sibling such as "cache2" does not count as inside
	 * "cache". If either path cannot be resolved, the result is false.
	 */
	private boolean isWithinFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean clearSimpleCache(ClearCacheParam params, boolean isUpdateCache) {
		boolean isClearSuccess = true;
		if (params == null || params.mapName == null || params.mapName.length() == 0 || params.bounds == null
				|| params.mapScales == null || params.mapScales.length == 0) {
			throw new IllegalArgumentException("params is illegal");
		} else {
			// The default tile size is 512x512 unless both picture dimensions are positive. The
			// directory name and the tile extent both depend on this size.
			int tileWidth = 512;
			int tileHeight = 512;
			if (params.picWidth > 0 && params.picHeight > 0) {
				tileWidth = params.picWidth;
				tileHeight = params.picHeight;
			}

			// If the default parameters cannot be loaded, the scale loop below is skipped and the
			// method returns true without deleting anything.
			MapParam moduleMapParam = null;
			try {
				moduleMapParam = this.getDefaultMapParam();
			} catch (Exception e) {
				e.printStackTrace();
			}

			String directoryName = this.cacheManager.output + File.separator + params.mapName + "_" + tileWidth + "x"
					+ tileHeight;
			// Rejects a mapName that would lead the tile directory out of cacheManager.output, for
			// example one containing "..". This check runs before any file is deleted.
			if (!isWithinFolder(new File(this.cacheManager.output + File.separator), new File(directoryName))) {
				throw new IllegalArgumentException("params is illegal");
			}
			double scale;
			if (moduleMapParam != null) {
				for (int i = 0; i < params.mapScales.length; ++i) {
					scale = params.mapScales[i];
					String scaleName = "0";
					// Scale directory names follow this rule. A scale above 1 becomes "N" plus its
					// whole part, so 2.5 gives "N2". Any other scale becomes its rounded
					// denominator, so 0.0002 gives "5000". This is the inverse of the 1/parse step
					// used when the scales are rebuilt from directory names.
					if (scale > 1.0D) {
						scaleName = "N" + (long) scale;
					} else {
						scaleName = "" + Math.round(1.0D / scale);
					}

					// Map units covered by one tile at this scale. Example: viewBounds width 1000,
					// mapScale 0.001, tile 256 px, scale 0.0005, viewer width 500 gives
					// 1000*0.001*256/(0.0005*500) = 1024.
					double _tileWidth = moduleMapParam.viewBounds.getWidth() * moduleMapParam.mapScale * tileWidth
							/ (scale * moduleMapParam.viewer.getWidth());
					double _tileHieght = moduleMapParam.viewBounds.getHeight() * moduleMapParam.mapScale * tileHeight
							/ (scale * moduleMapParam.viewer.getHeight());
					Rect2D rangeBounds = params.bounds;
					// Columns count rightward from the map's left edge. Rows count downward from
					// its top edge, which matches the tile layout directory/scale/column/row.png.
					int startCol = (int) Math
							.floor((rangeBounds.leftBottom.x - moduleMapParam.mapBounds.leftBottom.x) / _tileWidth);
					int endCol = (int) Math
							.floor((rangeBounds.rightTop.x - moduleMapParam.mapBounds.leftBottom.x) / _tileWidth);
					int startRow = (int) Math
							.floor((moduleMapParam.mapBounds.rightTop.y - rangeBounds.rightTop.y) / _tileHieght);
					int endRow = (int) Math
							.floor((moduleMapParam.mapBounds.rightTop.y - rangeBounds.leftBottom.y) / _tileHieght);
					scaleName = File.separator + scaleName + File.separator;
					File tileFile = null;

					for (int m = startCol; m <= endCol; ++m) {
						for (int n = startRow; n <= endRow; ++n) {
							tileFile = new File(directoryName + scaleName + m + File.separator + n + ".png");
							if (tileFile.exists()) {
								isClearSuccess &= tileFile.delete();
								// The single & does not short-circuit. Regeneration happens only
								// while every deletion so far has succeeded, because one failure
								// keeps isClearSuccess false for all the tiles that follow.
								if (isClearSuccess & isUpdateCache) {
									// 重新生成该图层在该范围内该精度的缓存
									Rect2D rect2d = getTileBounds(m, n, scale, tileWidth, tileHeight, "sp3");
									MapParam mapParam = this.getDefaultMapParam();
									mapParam.viewBounds = rect2d;
									// The viewer uses params.picWidth and picHeight, not the
									// defaulted 512 tile size.
									mapParam.viewer = new Rect(0, 0, params.picWidth, params.picHeight);
									mapParam.rectify(moduleMapParam, MapParam.RectifyType.BYVIEWBOUNDS);
									mapParam.rectifyType = MapParam.RectifyType.BYVIEWBOUNDS;
									mapParam.option.indexX = m;
									mapParam.option.indexY = n;
									mapParam.option.format = ImageFormat.PNG;
									this.viewByBounds(rect2d, mapParam);
								}
							}
						}
					}
				}
			}

			return isClearSuccess;
		}
	}
}
