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
import com.torrerio.services.utility.resources.ResourceManager;
import com.torrerio.ui.SuperLegend;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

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

}
