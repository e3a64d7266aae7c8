/*
 * Applies each image request to one map through an ImageServiceUpdater and reports the resulting
 * state. The constructor and setDefaultImageServiceParameter keep a default parameter object and a
 * working one, iServerStatus, which is handed to the updater. updateStatus pushes the request into
 * the updater, skips the style settings when the request's image-status hash matches the previous
 * request's, and returns a new parameter object built from iServerStatus plus several fields of
 * the request. lastStatus holds the previous request; close and dispose pass straight through to
 * the updater.
 */
package com.torrerio.services.providers;

import com.torrerio.data.QueryParameter;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.restjsr.util.ImageServiceRestUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * ImageServiceStatusManager为ImageServiceUpdater类的封装，记录并更新出图状态。
 * @see com.torrerio.services.providers.ImageServiceUpdater
 */
public class ImageServiceStatusManager {
    private static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);

    // 记录图片中心点、比例尺、倾斜角、分辨率等等GetMap控制参数
    protected ImageServiceParameter iServerStatus;
    // 记录上次GetMap请求及参数
    private ImageServiceParameter lastStatus;
    // 地图
    protected Map ugoStatus;
    // 地图名称
    protected String mapName;
    // 默认参数
    private ImageServiceParameter defaultParameter;
    // 地图解析输出类
    protected ImageServiceUpdater serviceUpdater;

    public ImageServiceStatusManager(Map ugoMapStatus, ImageServiceParameter iServerMapStatus) {
        // defaultParameter and iServerStatus are separate objects built from the argument; only
        // iServerStatus goes to the updater, while defaultParameter is read again for bounds in
        // updateStatus.
        this.ugoStatus = ugoMapStatus;
        this.defaultParameter = new ImageServiceParameter(iServerMapStatus);
        this.iServerStatus = new ImageServiceParameter(this.defaultParameter);
        this.serviceUpdater = new ImageServiceUpdater(this.iServerStatus, this.ugoStatus);
        // Here the name comes from the map; setDefaultImageServiceParameter takes it from the new
        // updater instead.
        this.mapName = this.ugoStatus.getName();
    }

    public Map getMap() {
        // Reads through the current updater, so after setDefaultImageServiceParameter this is the
        // new updater's map.
        return this.serviceUpdater.getMap();
    }

    /**
     * 取得MapStatusManager对应的地图名称
     * 
     * @return String 地图名称
     */
    public String getMapName() {
        return this.mapName;
    }

    public void setDefaultImageServiceParameter(ImageServiceParameter defaultMapParam) {
        this.defaultParameter = new ImageServiceParameter(defaultMapParam);
        this.iServerStatus = new ImageServiceParameter(defaultMapParam);
        this.serviceUpdater = new ImageServiceUpdater(this.iServerStatus, this.ugoStatus);
        // Clearing lastStatus makes the next updateStatus apply every style setting instead of
        // comparing hashes.
        this.lastStatus = null;
        this.mapName = this.serviceUpdater.getName();
    }

    public ImageServiceParameter updateStatus(ImageServiceParameter imageServiceParameter) {
        // A null request changes nothing and returns a new object built from the current status.
        if (imageServiceParameter == null) {
            return new ImageServiceParameter(this.iServerStatus);
        }
        // 设置dpi
        try {
            // A DPI failure is only logged, and the rest of the request is still applied.
            this.serviceUpdater.setDPI(imageServiceParameter.dpi);
        } catch (Exception e) {
            logger.error(ImageServiceResource.SET_DPI_FAIL);
        }
        double scale = imageServiceParameter.scale;
        // This value can be overridden below once the requested scale is checked against
        // visibleScales.
        this.serviceUpdater.setVisibleScalesEnabled(imageServiceParameter.visibleScalesEnabled);
        // 如果与上次请求的状态哈希码不同，则更新地图状态
        if (this.lastStatus == null || this.lastStatus.getImageStatusHashCode() != imageServiceParameter.getImageStatusHashCode()) {
            this.serviceUpdater.setAngle(imageServiceParameter.angle);
            this.serviceUpdater.setAntialias(imageServiceParameter.antialias);
            this.serviceUpdater.setAutoAvoidEffect(imageServiceParameter.autoAvoidEffectEnabled);
            this.serviceUpdater.setBackgroundStyle(imageServiceParameter.backgroundStyle);
            // Clipping is applied only for REGION geometry; any other type disables it with a
            // warning, and clipRegion must be non-null whenever clipRegionEnabled is true, because
            // its type is read.
            if (imageServiceParameter.clipRegionEnabled) {
                if (imageServiceParameter.clipRegion.type.equals(GeometryType.REGION)) {
                    this.serviceUpdater.setClipRegionEnabled(true);
                    this.serviceUpdater.setClipRegion(imageServiceParameter.clipRegion);
                } else {
                    this.serviceUpdater.setClipRegionEnabled(false);
                    logger.warn(ImageServiceResource.SETMAPSTATUS_CLIPREGIONENABLED_TYPE_ERROR);
                }
            } else {
                this.serviceUpdater.setClipRegionEnabled(false);
            }
            // A null colorMode leaves the colour mode from an earlier request in place.
            if (imageServiceParameter.colorMode != null) {
                this.serviceUpdater.setColorMode(imageServiceParameter.colorMode);
            }
            if (imageServiceParameter.customEntireBoundsEnabled) {
                this.serviceUpdater.setCustomBoundsEnabled(true);
                this.serviceUpdater.setCustomBounds(imageServiceParameter.customEntireBounds);
            } else {
                this.serviceUpdater.setCustomBoundsEnabled(false);
            }
            this.serviceUpdater.setDynamicProjection(imageServiceParameter.dynamicProjection);
            this.serviceUpdater.setMarkerAngleFixed(imageServiceParameter.markerAngleFixed);
            this.serviceUpdater.setMaxVisibleTextSize(imageServiceParameter.maxVisibleTextSize);
            this.serviceUpdater.setMaxVisibleVertex(imageServiceParameter.maxVisibleVertex);
            this.serviceUpdater.setMinVisibleTextSize(imageServiceParameter.minVisibleTextSize);

            this.serviceUpdater.setOverlapDisplayed(imageServiceParameter.overlapDisplayed);
            this.serviceUpdater.setOverlapDisplayedOptions(imageServiceParameter.overlapDisplayedOptions);
            this.serviceUpdater.setPaintBackground(imageServiceParameter.paintBackground);
            this.serviceUpdater.setPrjCoordSys(imageServiceParameter.prjCoordSys);
            this.serviceUpdater.setTextAngleFixed(imageServiceParameter.textAngleFixed);
            this.serviceUpdater.setTextOrientationFixed(imageServiceParameter.textOrientationFixed);
        }
        // 初始化visibleScales
        
        if (imageServiceParameter.visibleScales == null || imageServiceParameter.visibleScales.length <= 0) {
            // A missing or empty array clears the updater's visible scales.
            this.serviceUpdater.setVisibleScales(new double[0]);
        } else {
            this.serviceUpdater.setVisibleScales(imageServiceParameter.visibleScales);
            // 当enabled为true时，判断scale生效
            if (imageServiceParameter.visibleScalesEnabled) {
                // 当visibleScalesEnabled为true时，校验Scale是否在数组中
                boolean flag = false;
                for (double visibleScale : imageServiceParameter.visibleScales) {
                    // 用比值而非差值判断比例尺是否相等
                    if (Math.max(visibleScale, scale) / Math.min(visibleScale, scale) - 1 < 1e-10) {
                        flag = true;
                        break;
                    }
                }
                this.serviceUpdater.setVisibleScalesEnabled(flag);
            }
        }
        // 更新视图中心,视图范围,图片大小,比例尺等地图参数信息
        this.serviceUpdater.setImageSize(imageServiceParameter.viewer);
        // BYCENTERANDMAPSCALE positions the map by centre and scale; any other rectify type uses
        // viewBounds, and a missing or invalid viewBounds only logs a warning and leaves the
        // previous extent.
        if (imageServiceParameter.rectifyType.equals(RectifyType.BYCENTERANDMAPSCALE)) {
            this.serviceUpdater.setScale(scale);
            this.serviceUpdater.setCenter(imageServiceParameter.center);
        } else {
            if (imageServiceParameter.viewBounds != null && imageServiceParameter.viewBounds.isValid()) {
                this.serviceUpdater.setViewBounds(imageServiceParameter.viewBounds);
            } else {
                logger.warn(ImageServiceResource.GETMAPIMAGE_VIEWBOUNDS_INVALID);
            }
        }
        this.serviceUpdater.setDescription(imageServiceParameter.description);
        // The tracking layer is cleared and the view bounds are unlocked on every request.
        this.serviceUpdater.clearTrackingLayer();
        this.serviceUpdater.setViewBoundsLocked(false);
        //设置影像图层的专题图
        Optional.ofNullable(imageServiceParameter.imageRenderingRule).ifPresent(imageRenderingRule -> ImageServiceRestUtil.setLayerMosaicRenderingRule(imageRenderingRule,this.serviceUpdater.getMap()));
        //设置影像图层的过滤条件
        QueryParameter queryParameter = ((LayerMosaicGroup) this.serviceUpdater.getMap().getLayers().get(0)).getMosaicLayer().getDisplayFilter();
        // A blank filter writes an empty string, so a filter from an earlier request does not
        // carry over.
        if(StringUtils.isNotBlank(imageServiceParameter.displayFilter)){
            queryParameter.setAttributeFilter(imageServiceParameter.displayFilter);
        }else{
            queryParameter.setAttributeFilter("");
        }
        //根据地图模式判断范围和返回值
        ImageServiceParameter currentStatus = new ImageServiceParameter(this.iServerStatus);
        // Without dynamic projection, the returned bounds are replaced by a copy of the default
        // bounds; the first layer's bounds are replaced too, when both layer lists have a non-null
        // first entry.
        if(!imageServiceParameter.dynamicProjection){
            currentStatus.bounds = new Rectangle2D(defaultParameter.bounds);
            if(currentStatus.layers != null && !currentStatus.layers.isEmpty() && currentStatus.layers.get(0) != null ){
                if(defaultParameter.layers != null  && !defaultParameter.layers.isEmpty() && defaultParameter.layers.get(0) != null ){
                    currentStatus.layers.get(0).bounds = new Rectangle2D(defaultParameter.layers.get(0).bounds);
                }
            }
        }
        //复制请求中的参数
        currentStatus.cacheEnabled = imageServiceParameter.cacheEnabled;
        currentStatus.returnType = imageServiceParameter.returnType;
        //图层过滤条件
        currentStatus.displayFilter = imageServiceParameter.displayFilter;
        //影像专题图
        currentStatus.imageRenderingRule = imageServiceParameter.imageRenderingRule;
        // 将自定义参数设置
        currentStatus.customParams = imageServiceParameter.customParams;
        // 保存前状态
        this.lastStatus = new ImageServiceParameter(imageServiceParameter);
        return currentStatus;
    }
    
    public void close() {
        this.serviceUpdater.close();
    }

    /**
     *  释放资源
     */
    public void dispose(){
    	this.serviceUpdater.dispose();
	}
}
