/*
 * Keeps a mapping Map and an ImageServiceParameter record in step while an image service runs.
 * Most setters compare the incoming value with the one recorded in the parameter, return early
 * when they match, and otherwise push the value to the map and record it. Changes that move the
 * view (image size, scale, center, view bounds, coordinate system) then read derived values such
 * as view bounds, scale and center back from the map. Service commontypes values are converted to
 * mapping types through CommontypesConversion, and some temporary converted objects are disposed
 * right after use. Recorded points and rectangles that already exist are updated in place, so any
 * other holder of those objects sees the new values.
 */
package com.torrerio.services.providers;

import com.torrerio.data.CoordSysTransRunnable;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.ProjectionType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Unit;
import com.torrerio.mapping.GridSetting;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.MapOverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.providers.util.CloudTransformationUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CustomDynamicTranstion;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片服务运行时动态更新地图参数，清除跟踪图层、移除图层
 * 
 */

class ImageServiceUpdater {

    /**
     * Record of the last applied settings. It is the baseline each setter compares against and
     * also the output that reflects the map's current state.
     */
    private ImageServiceParameter serviceParameter;
    private Map map;

    // 预定义的用于表示自定义的投影参数类型编码。
    private static final int CUSTOM_PROJECTION_TYPE = 10001;
    // 预定义的用于按 EPSG 编码建立坐标系的投影类型编码。
    private static final int CUSTOM_EPSG_CODE = 10000;

    /**
     * Stores both references as given. Setters compare only against the parameter, so if it does
     * not match the map, a value equal to the recorded one is skipped and the map keeps its own
     * setting.
     */
    public ImageServiceUpdater(ImageServiceParameter imageServiceParameter, Map ugoMap) {
        this.serviceParameter = imageServiceParameter;
        this.map = ugoMap;
    }

    /**
     * Uses isSameValue, so for example 96.0 against a recorded 96.0 returns without touching the
     * map. Scale and bounds are not read back after a DPI change.
     */
    public void setDPI(double dpi) {
        if (isSameValue(dpi, this.serviceParameter.dpi)) {
            return;
        }
        this.map.setDPI(dpi);
        this.serviceParameter.dpi = dpi;
    }

    /**
     * Resizing the image changes the map's view bounds and scale, so both are read back after the
     * size is set. The center is not refreshed here.
     */
    public void setImageSize(Rectangle viewer) {
        if (viewer == null || viewer.equals(this.serviceParameter.viewer)) {
            return;
        }

        Dimension dim = new Dimension(viewer.getWidth(), viewer.getHeight());
        this.map.setImageSize(dim);
        this.serviceParameter.viewer = new Rectangle(viewer);
        // This must come after setImageSize so the bounds reflect the new size.
        updateViewBounds(this.map.getViewBounds());

        refreshScale();
    }

    /**
     * Copies the map's current scale into the record. It is called after any change that can alter
     * the scale.
     */
    private void refreshScale() {
        this.serviceParameter.scale = this.map.getScale();
    }

    /**
     * After the map applies the scale, the extent around the center changes, so view bounds and
     * center are read back in that order.
     */
    public void setScale(double scale) {
        if (isSameValue(scale, this.serviceParameter.scale)) {
            return;
        }
        this.map.setScale(scale);
        refreshScale();
        updateViewBounds(this.map.getViewBounds());
        refreshCenter();
    }

    /**
     * Converts to the mapping Point2D and reads the center back from the map. View bounds are then
     * refreshed, but scale is not.
     */
    public void setCenter(Point2D center) {
        if (center == null || center.equals(this.serviceParameter.center)) {
            return;
        }
        com.torrerio.data.Point2D point = new com.torrerio.data.Point2D(center.x, center.y);
        this.map.setCenter(point);
        refreshCenter();

        Rectangle2D viewBounds = this.map.getViewBounds();
        // On the first use a new record rectangle is created. Otherwise the existing one is
        // overwritten in place through copyRectangle2D.
        if (null == this.serviceParameter.viewBounds) {
            this.serviceParameter.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                    viewBounds.getLeft(), viewBounds.getBottom(), viewBounds.getRight(), viewBounds.getTop());
        } else {
            copyRectangle2D(this.serviceParameter.viewBounds, viewBounds);
        }
    }

    /**
     * Builds the mapping rectangle from the leftBottom and rightTop corners. The record takes the
     * passed values, while scale and center are read back from the map afterwards.
     */
    public void setViewBounds(com.torrerio.services.components.commontypes.Rectangle2D viewBounds) {
        if (viewBounds == null || viewBounds.equals(this.serviceParameter.viewBounds)) {
            return;
        }
        Rectangle2D ugoViewBounds = new Rectangle2D(viewBounds.leftBottom.x, viewBounds.leftBottom.y,
                viewBounds.rightTop.x, viewBounds.rightTop.y);
        this.map.setViewBounds(ugoViewBounds);

        if (null == this.serviceParameter.viewBounds) {
            this.serviceParameter.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                    viewBounds.getLeft(), viewBounds.getBottom(), viewBounds.getRight(), viewBounds.getTop());
        } else {
            copyRectangle2D(this.serviceParameter.viewBounds, viewBounds);
        }

        refreshScale();
        refreshCenter();
    }

    /**
     * Creates the recorded center on first use. Later calls overwrite x and y on the same object.
     */
    private void refreshCenter() {
        com.torrerio.data.Point2D center = this.map.getCenter();
        if (null == this.serviceParameter.center) {
            this.serviceParameter.center = new Point2D(center.getX(), center.getY());
            return;
        }
        this.serviceParameter.center.x = center.getX();
        this.serviceParameter.center.y = center.getY();
    }

    public void setAngle(double angle) {
        if (isSameValue(angle, this.serviceParameter.angle)) {
            return;
        }
        this.map.setAngle(angle);
        this.serviceParameter.angle = angle;
    }

    /**
     * The map is called only when the value changes, but the record is written on every call.
     */
    public void setAntialias(boolean antialias) {
        if (antialias != this.serviceParameter.antialias) {
            this.map.setAntialias(antialias);
        }
        this.serviceParameter.antialias = antialias;
    }

    /**
     * Converts the style with CommontypesConversion.getUGOStyle before applying it. The record
     * keeps a new Style built from the argument.
     */
    public void setBackgroundStyle(Style backgroundStyle) {
        if (null == backgroundStyle || backgroundStyle.equals(this.serviceParameter.backgroundStyle)) {
            return;
        }
        GeoStyle ugoStyle = CommontypesConversion.getUGOStyle(backgroundStyle);
        this.map.setBackgroundStyle(ugoStyle);
        this.serviceParameter.backgroundStyle = new Style(backgroundStyle);
    }

    public void setClipRegionEnabled(boolean clipRegionEnabled) {
        if (clipRegionEnabled == this.serviceParameter.clipRegionEnabled) {
            return;
        }
        this.map.setClipRegionEnabled(clipRegionEnabled);
        this.serviceParameter.clipRegionEnabled = clipRegionEnabled;

    }

    /**
     * The converted geometry is cast to GeoRegion, so a geometry that does not convert to a region
     * throws ClassCastException. The region is disposed as soon as setClipRegion returns.
     */
    public void setClipRegion(Geometry clipRegion) {
        if (null == clipRegion || clipRegion.equals(this.serviceParameter.clipRegion)) {
            return;
        }
        GeoRegion region = (GeoRegion) (CommontypesConversion.getUGOGeometry(clipRegion));
        this.map.setClipRegion(region);
        region.dispose();
        this.serviceParameter.clipRegion = new Geometry(clipRegion);
    }

    /**
     * Maps the value by enum constant name through Enum.parse. Each service MapColorMode constant
     * therefore needs a mapping constant with the same name.
     */
    public void setColorMode(MapColorMode colormode) {

        if (null == colormode || colormode.equals(this.serviceParameter.colorMode)) {
            return;
        }
        com.torrerio.mapping.MapColorMode mapColorMode = (com.torrerio.mapping.MapColorMode) (com.torrerio.data.Enum.parse(
                com.torrerio.mapping.MapColorMode.class, colormode.name()));
        this.map.setColorMode(mapColorMode);
        this.serviceParameter.colorMode = colormode;
    }

    /**
     * The record field for this flag is customEntireBoundsEnabled.
     */
    public void setCustomBoundsEnabled(boolean customBoundsEnabled) {
        if (customBoundsEnabled == this.serviceParameter.customEntireBoundsEnabled) {
            return;
        }
        this.map.setCustomBoundsEnabled(customBoundsEnabled);
        this.serviceParameter.customEntireBoundsEnabled = customBoundsEnabled;
    }

    /**
     * Bounds are converted with CommontypesConversion.toRectangle2D. The record's
     * customEntireBounds is created on first use and updated in place afterwards.
     */
    public void setCustomBounds(com.torrerio.services.components.commontypes.Rectangle2D customBounds) {
        if (null == customBounds || customBounds.equals(this.serviceParameter.customEntireBounds)) {
            return;
        }
        Rectangle2D rectangle2d = CommontypesConversion.toRectangle2D(customBounds);
        this.map.setCustomBounds(rectangle2d);

        if (null == this.serviceParameter.customEntireBounds) {
            this.serviceParameter.customEntireBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                    customBounds.getLeft(), customBounds.getBottom(), customBounds.getRight(), customBounds.getTop());

        } else {
            copyRectangle2D(this.serviceParameter.customEntireBounds, customBounds);
        }
    }

    /**
     * Copies all four sides from a service rectangle onto another service rectangle.
     */
    private static void copyRectangle2D(com.torrerio.services.components.commontypes.Rectangle2D trg,
            com.torrerio.services.components.commontypes.Rectangle2D src) {
        trg.setBottom(src.getBottom());
        trg.setLeft(src.getLeft());
        trg.setRight(src.getRight());
        trg.setTop(src.getTop());
    }

    /**
     * Same copy, but the source is a mapping Rectangle2D read back from the map.
     */
    private static void copyRectangle2D(com.torrerio.services.components.commontypes.Rectangle2D trg,
            Rectangle2D src) {
        trg.setBottom(src.getBottom());
        trg.setLeft(src.getLeft());
        trg.setRight(src.getRight());
        trg.setTop(src.getTop());
    }

    /**
     * StringUtils.equals is null-safe, so null against a recorded null is skipped. Unlike the
     * other object setters, a null description is passed on to the map.
     */
    public void setDescription(String description) {
        if (StringUtils.equals(description, this.serviceParameter.description)) {
            return;
        }
        this.map.setDescription(description);
        this.serviceParameter.description = description;
    }

    public void setDynamicProjection(boolean dynamicProjection) {
        if (dynamicProjection == this.serviceParameter.dynamicProjection) {
            return;
        }
        this.map.setDynamicProjection(dynamicProjection);
        this.serviceParameter.dynamicProjection = dynamicProjection;
    }

    public void setMarkerAngleFixed(boolean markerAngleFixed) {
        if (markerAngleFixed == this.serviceParameter.markerAngleFixed) {
            return;
        }
        this.map.setMarkerAngleFixed(markerAngleFixed);
        this.serviceParameter.markerAngleFixed = markerAngleFixed;
    }

    /**
     * Like the other double setters, this compares through isSameValue.
     */
    public void setMaxVisibleTextSize(double maxVisibleTextSize) {
        if (isSameValue(maxVisibleTextSize, this.serviceParameter.maxVisibleTextSize)) {
            return;
        }
        this.map.setMaxVisibleTextSize(maxVisibleTextSize);
        this.serviceParameter.maxVisibleTextSize = maxVisibleTextSize;
    }

    public void setMinVisibleTextSize(double minVisibleTextSize) {
        if (isSameValue(minVisibleTextSize, this.serviceParameter.minVisibleTextSize)) {
            return;
        }
        this.map.setMinVisibleTextSize(minVisibleTextSize);
        this.serviceParameter.minVisibleTextSize = minVisibleTextSize;
    }

    public void setMaxVisibleVertex(int maxVisibleVertex) {
        if (maxVisibleVertex == this.serviceParameter.maxVisibleVertex) {
            return;
        }
        this.map.setMaxVisibleVertex(maxVisibleVertex);
        this.serviceParameter.maxVisibleVertex = maxVisibleVertex;
    }

    public void setOverlapDisplayed(boolean overlapDisplayed) {
        if (overlapDisplayed == this.serviceParameter.overlapDisplayed) {
            return;
        }
        this.map.setOverlapDisplayed(overlapDisplayed);
        this.serviceParameter.overlapDisplayed = overlapDisplayed;
    }

    /**
     * The record keeps a new OverlapDisplayedOptions built from the argument. The converted
     * options are disposed only after the map has received them.
     */
    public void setOverlapDisplayedOptions(OverlapDisplayedOptions overlapDisplayedOptions) {
        if (overlapDisplayedOptions == null
                || overlapDisplayedOptions.equals(this.serviceParameter.overlapDisplayedOptions)) {
            return;
        }
        MapOverlapDisplayedOptions ugcOverlapDisplayedOptions = CommontypesConversion
                .getUGOOverlapDisplayedOptions(overlapDisplayedOptions);
        this.map.setOverlapDisplayedOptions(ugcOverlapDisplayedOptions);
        this.serviceParameter.overlapDisplayedOptions = new OverlapDisplayedOptions(overlapDisplayedOptions);
        ugcOverlapDisplayedOptions.dispose();
    }

    public void setPaintBackground(boolean paintBackground) {
        if (paintBackground == this.serviceParameter.paintBackground) {
            return;
        }
        this.map.setPaintBackground(paintBackground);
        this.serviceParameter.paintBackground = paintBackground;
    }

    /**
     * When the recorded customPrjCoordSysType counts as custom, two coordinate systems are built.
     * One is named after the custom type's value with projection type CUSTOM_PROJECTION_TYPE, the
     * other after the requested EPSG code with type CUSTOM_EPSG_CODE. The map is set to the EPSG
     * one with dynamic projection on, and the pair is handed to its transformation runnable.
     * Otherwise the system is converted directly. In both cases a projection change moves every
     * extent, so bounds, view bounds, scale and center are all read back.
     */
    public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
        if (null == prjCoordSys || prjCoordSys.equals(this.serviceParameter.prjCoordSys)) {
            return;
        }
        if (CloudTransformationUtil.isCustomDataPrjCoordSysType(this.serviceParameter.customPrjCoordSysType)) {// 自定义投影使用特殊投影类型
            com.torrerio.data.PrjCoordSys customProjectionSys = createPrjCoordSys(
                    this.serviceParameter.customPrjCoordSysType.value(), CUSTOM_PROJECTION_TYPE);
            com.torrerio.data.PrjCoordSys epsgPrjCoordSys = createPrjCoordSys(prjCoordSys.epsgCode,
                    CUSTOM_EPSG_CODE);
            this.map.setPrjCoordSys(epsgPrjCoordSys);
            this.map.setDynamicProjection(true);
            CoordSysTransRunnable prjTransRunnable = this.map.getDynamicPrjTransRunnable();
            if (null == prjTransRunnable) {// 地图还没有动态投影转换时新建一个
                prjTransRunnable = new CustomDynamicTranstion();
                this.map.setDynamicPrjTransRunnable(prjTransRunnable);
            }

            // A runnable of another type that is already on the map is left unchanged. Only a
            // CustomDynamicTranstion receives the pair.
            if (prjTransRunnable instanceof CustomDynamicTranstion) {
                ((CustomDynamicTranstion) prjTransRunnable).updatePrjCoordSys(customProjectionSys,
                        epsgPrjCoordSys);
            }
            this.serviceParameter.prjCoordSys = prjCoordSys;

            // Units come from createPrjCoordSys. Both units are meters for the three Mercator
            // codes; for any other code the coordinates are in degrees and distances in meters.
            this.serviceParameter.coordUnit = CommontypesConversion.getUnit(epsgPrjCoordSys.getCoordUnit());
            this.serviceParameter.distanceUnit = CommontypesConversion.getUnit(epsgPrjCoordSys.getDistanceUnit());
        } else {
            com.torrerio.data.PrjCoordSys ugoPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(prjCoordSys);
            map.setPrjCoordSys(ugoPrjCoordSys);
            this.serviceParameter.prjCoordSys = prjCoordSys;
            this.serviceParameter.coordUnit = CommontypesConversion.getUnit(ugoPrjCoordSys.getCoordUnit());
            this.serviceParameter.distanceUnit = CommontypesConversion.getUnit(ugoPrjCoordSys.getDistanceUnit());
            ugoPrjCoordSys.dispose();
        }

        updateBounds(this.map.getBounds());
        updateViewBounds(this.map.getViewBounds());
        refreshScale();
        refreshCenter();
    }

    /**
     * The code is used both as the EPSG code and, as a decimal string, as the projection name; for
     * example, 12 gets the name "12". The projType argument selects the projection type through
     * ProjectionType.newInstance.
     */
    private static com.torrerio.data.PrjCoordSys createPrjCoordSys(int epsgCode, int projType) {
        com.torrerio.data.PrjCoordSys prjCoordSys = new com.torrerio.data.PrjCoordSys();
        ProjectionType projectionType = com.torrerio.data.ProjectionType.newInstance(projType);
        prjCoordSys.getProjection().setType(projectionType);
        prjCoordSys.getProjection().setName(String.valueOf(epsgCode));
        prjCoordSys.setEPSGCode(epsgCode);
        if (epsgCode == PrjCoordSysType.PCS_BDMERCATOR.value() || epsgCode == PrjCoordSysType.PCS_GCJ02MERCATOR.value()
                || epsgCode == PrjCoordSysType.PCS_MERCATOR.value()) {
            prjCoordSys.setDistanceUnit(Unit.METER);
            prjCoordSys.setCoordUnit(Unit.METER);
        } else {
            prjCoordSys.setDistanceUnit(Unit.METER);
            prjCoordSys.setCoordUnit(Unit.DEGREE);
        }

        return prjCoordSys;
    }

    /**
     * Creates the recorded view bounds on first use, then copies the map's rectangle into them in
     * place.
     */
    private void updateViewBounds(Rectangle2D viewBounds) {
        if (null == this.serviceParameter.viewBounds) {
            this.serviceParameter.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D();
        }
        copyRectangle2D(this.serviceParameter.viewBounds, viewBounds);
    }

    private void updateBounds(Rectangle2D bounds) {
        if (null == this.serviceParameter.bounds) {
            this.serviceParameter.bounds = new com.torrerio.services.components.commontypes.Rectangle2D();
        }
        copyRectangle2D(this.serviceParameter.bounds, bounds);
    }

    /**
     * Affects only the map; nothing in the record changes.
     */
    public void clearTrackingLayer() {
        this.map.getTrackingLayer().clear();
    }

    public void setTextAngleFixed(boolean textAngleFixed) {
        if (textAngleFixed == this.serviceParameter.textAngleFixed) {
            return;
        }
        this.map.setTextAngleFixed(textAngleFixed);
        this.serviceParameter.textAngleFixed = textAngleFixed;
    }

    public void setTextOrientationFixed(boolean textOrientationFixed) {
        if (textOrientationFixed == this.serviceParameter.textOrientationFixed) {
            return;
        }
        this.map.setTextOrientationFixed(textOrientationFixed);
        this.serviceParameter.textOrientationFixed = textOrientationFixed;
    }

    /**
     * The map flag is inverted, so passing true calls setDisableAutoAvoidEffect(false).
     */
    public void setAutoAvoidEffect(boolean autoAvoidEffect) {
        if (autoAvoidEffect == this.serviceParameter.autoAvoidEffectEnabled) {
            return;
        }
        this.map.setDisableAutoAvoidEffect(!autoAvoidEffect);
        this.serviceParameter.autoAvoidEffectEnabled = autoAvoidEffect;
    }

    /**
     * Has no change check and no recorded value, so every call reaches the map.
     */
    public void setGrid(GridSetting grid) {
        this.map.setGrid(grid);
    }

    public String getName() {
        return this.map.getName();
    }

    public void close() {
        this.map.close();
    }

    public Map getMap() {
        return this.map;
    }

    public void dispose() {
        this.map.dispose();
    }

    /**
     * Removes each name from the first recorded layer's subLayers and from the map's layers in the
     * same loop, which keeps both collections in step. The set must not be null.
     */
    public void remove(Set<String> removeLayerNameSet) {
        Iterator<String> removeLayerNames = removeLayerNameSet.iterator();

        LayerCollection layerCollection = this.serviceParameter.layers.get(0).subLayers;
        Layers collection = this.map.getLayers();

        while (removeLayerNames.hasNext()) {
            String removeLayerName = removeLayerNames.next();
            layerCollection.remove(removeLayerName);
            collection.remove(removeLayerName);
        }
    }

    /**
     * Arrays.equals compares contents, so {5000.0, 10000.0} against an equal recorded array is
     * skipped. The same copied array goes to both the map and the record, so later edits to the
     * caller's array do not reach either.
     */
    public void setVisibleScales(double[] visibleScales) {
        if (visibleScales == null || Arrays.equals(visibleScales, this.serviceParameter.visibleScales)) {
            return;
        }
        double[] visibleScalesCopy = Arrays.copyOf(visibleScales, visibleScales.length);
        this.map.setVisibleScales(visibleScalesCopy);
        this.serviceParameter.visibleScales = visibleScalesCopy;
    }

    public void setVisibleScalesEnabled(boolean enabled) {
        if (enabled == this.serviceParameter.visibleScalesEnabled) {
            return;
        }
        this.map.setVisibleScalesEnabled(enabled);
        this.serviceParameter.visibleScalesEnabled = enabled;
    }

    /**
     * Forwarded with no record field and no change check.
     */
    public void setViewBoundsLocked(boolean isViewBoundsLocked) {
        this.map.setViewBoundsLocked(isViewBoundsLocked);
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so the comparison is exact and has no
     * tolerance. For example, 0.1 + 0.2 (0.30000000000000004) does not equal 0.3, and NaN or an
     * infinity throws NumberFormatException.
     */
    private static boolean isSameValue(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.compareTo(b2) == 0;
    }

}
