package com.torrerio.services;

import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.mapping.Map;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Overview;
import com.torrerio.services.commontypes.PJCoordSysType;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.utility.CacheManager;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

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
public class MapContainer {
    /**
     * GIS 服务配置信息，包括服务地址，服务器类型，服务参数等 <br/>
     * ServerConfigInfo属性对应ServerInfo节点内容 <br/>
     */
    ServerConfigInfo.ServerInfo serverInfo;
    /**
     * GIS 服务服务导出图片配置 <br/>
     */
    ServerConfigInfo.OutputSetting outputSetting;
    /**
     * 地图对象 <br/>
     */
    protected Map superMap;
    protected MapParam defaultMapParam;
    private HashMap cachedOverviews;
    /**
     * 用于进行图片输出时的线程同步 <br/>
     */
    protected final ReentrantLock imgLock = new ReentrantLock();
    // 服务日志文件名
    protected String logName;
    // 缓存管理类
    protected CacheManager cacheManager;
    /**
     * 资源文件
     */
    private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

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
            Boolean result = CoordSysTranslator.Inverse(point2Ds, prjCoordsys);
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
            Boolean result = CoordSysTranslator.Forward(point2Ds, prjCoordsys);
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
}
