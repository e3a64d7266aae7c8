package com.torrerio.services;
import com.torrerio.data.Dataset;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TextStyle;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.services.commontypes.Color;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ServerConfigInfo;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;


public class MapContainer   {

    protected Map superMap;
    protected final ReentrantLock imgLock = new ReentrantLock();

    //logName,写日志时使用的名字，目的是为了区分对哪个地图的操作
    protected String logName;
    //声明一个资源文件对象
    private ResourceManager resource = new ResourceManager("com.torrerio.services.service");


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
                supermapstyle.setMarkerSize(oldstyle.markerSize);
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


}
