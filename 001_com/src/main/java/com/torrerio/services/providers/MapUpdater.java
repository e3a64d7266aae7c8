/*
 * Keeps a MapParameter description and an engine Map in step, so that each property change reaches
 * the map and is recorded in the parameters. Most setters compare the new value with the one held
 * in parameters and return early when they match; otherwise they write to the map first and then
 * store the value. The setters that move the view (image size, scale, center, view bounds and
 * projection) then read the derived scale, view bounds, center or full bounds back from the map,
 * so parameters follow what the map reports. A LayersUpdater wraps the first layer entry of
 * parameters, and remove() rebuilds it after layers are dropped.
 */
package com.torrerio.services.providers;

import com.torrerio.data.CoordSysTransRunnable;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.ProjectionType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.mapping.GridSetting;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.MapOverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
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
 * 地图属性更新类，设置各属性的值并同步到UGC地图对象
 */
class MapUpdater {

    /**
     * The setters assign fields on this same MapParameter instance, so whoever passed it in sees
     * every recorded change.
     */
    private MapParameter parameters;
    private Map map;

    /**
     * Bound to parameters.layers.get(0) and the map; remove() replaces it, so callers should fetch
     * it again through getLayers() after a removal.
     */
    private LayersUpdater layers;

    /**
     * Projection type code passed to createPrjCoordSys for the target system built from
     * customPrjCoordSysType in setPrjCoordSys.
     */
    private static final int CUSTOM_PROJECTION_TYPE = 10001;
    /**
     * Passed as the projection type, not as an EPSG code, when setPrjCoordSys builds the data
     * system from prj.epsgCode.
     */
    private static final int CUSTOM_EPSG_CODE = 10000;

    /**
     * 初始化地图更新类
     *
     * @param mapParameter 地图参数
     * @param ugoMap       UGC底层引擎地图对象
     */
    public MapUpdater(MapParameter mapParameter, Map ugoMap) {
        parameters = mapParameter;
        map = ugoMap;
        // Only the first layer entry of the parameters is wrapped, so the parameters must hold at
        // least one layer entry when this runs.
        layers = new LayersUpdater(parameters.layers.get(0), map);
    }

    /**
     * 设置地图显示分辨率
     */
    public void setDPI(double dpi) {

        // 对比发现，dpi与原值相等，无需设置
        if (isEqual(dpi, parameters.dpi)) {
            return;
        }

        // The map is updated before the cached value, so the value is only recorded once the map
        // has taken it.
        this.map.setDPI(dpi);
        this.parameters.dpi = dpi;
    }

    /**
     * 设置输出图像大小
     *
     * @param viewer 图片尺寸
     *
     */
    public void setImageSize(Rectangle viewer) {
        // A null size is ignored rather than cleared.
        if (viewer == null){
            return;
        }
        // 对比发现，新的image大小与原值相等，无需设置
        if (viewer.equals(parameters.viewer)) {
            return;
        }
        // Only width and height reach the map; the Rectangle is reduced to a Dimension.
        Dimension dimension = new Dimension(viewer.getWidth(), viewer.getHeight());
        this.map.setImageSize(dimension);
        // A new Rectangle built from the argument is stored, not the caller's object.
        this.parameters.viewer = new Rectangle(viewer);

        // After a resize, the view bounds and scale held in parameters are refreshed from the map;
        // the center is not re-read here.
        this.syncViewBounds(this.map.getViewBounds());
        this.syncScale();
    }

    /**
     * 同步地图scale
     */
    private void syncScale() {
        // Stores the map's own value, so parameters.scale may differ from the value that was last
        // requested.
        this.parameters.scale = this.map.getScale();
    }

    /**
     * 设置地图比例尺
     */
    public void setScale(double scale) {

        //对比发现，新scale与原值相等，无需设置
        if (isEqual(scale, this.parameters.scale)) {
            return;
        }

        // isEqual compares exact binary values, so a scale that differs only in its last bit still
        // reaches the map.
        this.map.setScale(scale);

        // The argument itself is never stored; the scale, view bounds and center are all read back
        // after the map has applied it.
        this.syncScale(); //同步scale
        this.syncViewBounds(this.map.getViewBounds());
        this.syncCenter(); //scale发生变化，导致中心点发生变化
    }

    /**
     * 设置地图中心点
     */
    public void setCenter(Point2D point2d) {

        //对比发现，新的中心点与原值相等，无需设置
        if (point2d == null || point2d.equals(this.parameters.center)) {
            return;
        }
        // Converts to the engine's point type; only x and y are carried over.
        com.torrerio.data.Point2D center = new com.torrerio.data.Point2D(point2d.x, point2d.y);

        this.map.setCenter(center);

        //同步center
        this.syncCenter();

        //同步viewbounds
        Rectangle2D viewBounds = this.map.getViewBounds();
        // This null check followed by a copy does the same as syncViewBounds.
        if (this.parameters.viewBounds == null) {
            this.parameters.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D(viewBounds.getLeft(),
                    viewBounds.getBottom(),
                    viewBounds.getRight(),
                    viewBounds.getTop());
        } else {
            // The existing bounds object is updated in place, so other references to
            // parameters.viewBounds see the new edges.
            this.copyBounds(this.parameters.viewBounds, viewBounds);
        }
    }

    /**
     * 设置可视范围
     */
    public void setViewBounds(com.torrerio.services.components.commontypes.Rectangle2D bounds) {

        //对比发现viewBounds与原有值相等，不进行设置
        if (bounds == null || bounds.equals(this.parameters.viewBounds)) {
            return;
        }

        // The engine rectangle is built in left, bottom, right, top order from the leftBottom and
        // rightTop corners.
        Rectangle2D viewBounds = new Rectangle2D(bounds.leftBottom.x,
                bounds.leftBottom.y,
                bounds.rightTop.x,
                bounds.rightTop.y);
        this.map.setViewBounds(viewBounds);

        // Unlike setCenter, this records the requested bounds rather than reading them back from
        // the map; only the scale and center are re-read.
        if (this.parameters.viewBounds == null) {
            this.parameters.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D(bounds.getLeft(),
                    bounds.getBottom(),
                    bounds.getRight(),
                    bounds.getTop());
        } else {
            this.copyBounds(this.parameters.viewBounds, bounds);
        }

        //同步box
        this.syncScale();
        this.syncCenter();
    }

    /**
     * 将底层引擎地图对象的中心点信息同步到地图参数中
     */
    private void syncCenter() {
        // The existing center object is updated in place when present, so references to
        // parameters.center stay current.
        com.torrerio.data.Point2D center = this.map.getCenter();
        if (this.parameters.center == null) {
            this.parameters.center = new Point2D(center.getX(), center.getY());
        } else {
            this.parameters.center.x = center.getX();
            this.parameters.center.y = center.getY();
        }
    }

    /**
     * 设置地图图片旋转角度
     */
    public void setAngle(double angle) {

        //对比发现，新的angle与原值相等，无需设置
        if (isEqual(angle, this.parameters.angle)) {
            return;
        }

        this.map.setAngle(angle);
        this.parameters.angle = angle;
    }

    /**
     * 设置地图渲染结果是否使用抗锯齿
     */
    public void setAntialias(boolean antialias) {

        //对比发现，新的antialias与原值相等，无需设置
        if (antialias != this.parameters.antialias) {
            this.map.setAntialias(antialias);
        }
        this.parameters.antialias = antialias;
    }

    /**
     * 设置地图背景颜色对应style
     */
    public void setBackgroundStyle(Style style) {

        //对比发现，新的style与原值相等，无需设置
        if (style == null || style.equals(this.parameters.backgroundStyle)) {
            return;
        }

        GeoStyle ugoStyle = CommontypesConversion.getUGOStyle(style);
        this.map.setBackgroundStyle(ugoStyle);
        this.parameters.backgroundStyle = new Style(style);
    }

    /**
     * 是否使用裁剪
     */
    public void setClipRegionEnabled(boolean enabled) {

        //对比发现，新的勾选状态与原值相等，无需设置
        if (enabled == this.parameters.clipRegionEnabled) {
            return;
        }

        this.map.setClipRegionEnabled(enabled);
        this.parameters.clipRegionEnabled = enabled;
    }

    /**
     * 设置裁剪边界
     */
    public void setClipRegion(Geometry geometry) {

        //对比发现，新的clipRegion与原值相等，无需设置
        if (geometry == null || geometry.equals(this.parameters.clipRegion)) {
            return;
        }

        // The cast requires the conversion to yield a GeoRegion; any other geometry type throws
        // ClassCastException here.
        GeoRegion ugoGeometry = (GeoRegion)CommontypesConversion.getUGOGeometry(geometry);

        this.map.setClipRegion(ugoGeometry);

        // The converted region is disposed as soon as the map has been given it.
        ugoGeometry.dispose();

        // A new Geometry built from the argument is stored rather than the argument itself.
        this.parameters.clipRegion = new Geometry(geometry);
    }

    /**
     * 设置地图渲染色彩模式
     */
    public void setColorMode(MapColorMode colorMode) {

        //对比发现，colorMode与原有值相等，不进行设置
        if (colorMode == null || colorMode.equals(this.parameters.colorMode)) {
            return;
        }

        // Maps one enum to the other by constant name, so both MapColorMode types must declare a
        // constant with the same name.
        com.torrerio.mapping.MapColorMode ugoColorMode = (com.torrerio.mapping.MapColorMode) com.torrerio.mapping.MapColorMode
                .parse(com.torrerio.mapping.MapColorMode.class, colorMode.name());
        this.map.setColorMode(ugoColorMode);
        this.parameters.colorMode = colorMode;
    }

    /**
     * 设置地图坐标系所使用单位
     */
    public void setCoordUnit(Unit unit) {

        //对比发现，unit与原有值相等，不进行设置
        if (unit == null || unit.equals(this.parameters.coordUnit)) {
            return;
        }

        // Both setCoordUnit and setDistanceUnit use the same conversion to the engine Unit.
        com.torrerio.data.Unit ugcUnit = CommontypesConversion.getUnit(unit);

        this.map.setCoordUnit(ugcUnit);
        this.parameters.coordUnit = unit;
    }

    /**
     * 是否使用自定义全图范围
     */
    public void setCustomBoundsEnabled(boolean enabled) {

        //对比发现，新的勾选状态与原值相等，无需设置
        if (enabled == this.parameters.customEntireBoundsEnabled) {
            return;
        }

        this.map.setCustomBoundsEnabled(enabled);
        this.parameters.customEntireBoundsEnabled = enabled;
    }

    /**
     * 设置自定义全图范围
     */
    public void setCustomBounds(com.torrerio.services.components.commontypes.Rectangle2D bounds) {

        //对比发现，新的customEntireBounds与原值相等，无需设置
        if (bounds == null || bounds.equals(this.parameters.customEntireBounds)) {
            return;
        }

        // The conversion goes through CommontypesConversion here, whereas setViewBounds builds the
        // engine rectangle directly.
        com.torrerio.data.Rectangle2D customBounds = CommontypesConversion.toRectangle2D(bounds);

        this.map.setCustomBounds(customBounds);

        if (this.parameters.customEntireBounds == null) {
            this.parameters.customEntireBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
                    bounds.getLeft(),
                    bounds.getBottom(),
                    bounds.getRight(),
                    bounds.getTop()
            );
        } else {
            this.copyBounds(this.parameters.customEntireBounds, bounds);
        }
    }

    /**
     * 依据CommonTypes.Rectangle2D类型中各项值来设置target
     *
     */
    private void copyBounds(com.torrerio.services.components.commontypes.Rectangle2D target,
            com.torrerio.services.components.commontypes.Rectangle2D source) {
        // Copies all four edges one by one, so the target object is kept and its identity does not
        // change.
        target.setBottom(source.getBottom());
        target.setLeft(source.getLeft());
        target.setRight(source.getRight());
        target.setTop(source.getTop());
    }

    /**
     * 依据底层引擎Rectangle2D类型中各项值来设置target
     */
    private void copyBounds(com.torrerio.services.components.commontypes.Rectangle2D target, Rectangle2D source) {
        // Same edge-by-edge copy as the overload above, with an engine Rectangle2D as the source.
        target.setBottom(source.getBottom());
        target.setLeft(source.getLeft());
        target.setRight(source.getRight());
        target.setTop(source.getTop());
    }

    /**
     * 设置地图功能说明信息
     */
    public void setDescription(String description) {

        //严格比较地图description是否相等
        if (StringUtils.equals(description, this.parameters.description)) {
            return;
        }
        this.map.setDescription(description);
        this.parameters.description = description;
    }

    /**
     * 设置地图所使用距离单位
     */
    public void setDistanceUnit(Unit unit) {

        //对比发现，distaceUnit与原有值相等，不进行设置
        if (unit == null || unit.equals(this.parameters.distanceUnit)) {
            return;
        }

        com.torrerio.data.Unit ugcUnit = CommontypesConversion.getUnit(unit);

        this.map.setDistanceUnit(ugcUnit);
        this.parameters.distanceUnit = unit;

    }

    /**
     * 设置地图在打开不同坐标系数据时是否自动进行动态投影
     */
    public void setDynamicProjection(boolean dynamicProjection) {

        //对比发现，新的勾选状态与原值相等，无需设置
        if (dynamicProjection == this.parameters.dynamicProjection) {
            return;
        }

        this.map.setDynamicProjection(dynamicProjection);
        this.parameters.dynamicProjection = dynamicProjection;

    }

    /**
     * 是否固定marker角度
     */
    public void setMarkerAngleFixed(boolean fixed) {

        //对比发现，新的勾选状态与原值相等，无需设置
        if (fixed == this.parameters.markerAngleFixed) {
            return;
        }

        this.map.setMarkerAngleFixed(fixed);
        this.parameters.markerAngleFixed = fixed;
    }

    /**
     * 设置地图上显示文字的最大尺寸
     */
    public void setMaxVisibleTextSize(double maxVisibleTextSize) {

        //对比发现，MaxVisibleTextSize与原有值相等，不进行设置
        if (isEqual(maxVisibleTextSize, this.parameters.maxVisibleTextSize)) {
            return;
        }

        this.map.setMaxVisibleTextSize(maxVisibleTextSize);
        this.parameters.maxVisibleTextSize = maxVisibleTextSize;

    }

    /**
     * 设置地图上显示文字的最小尺寸
     */
    public void setMinVisibleTextSize(double minVisibleTextSize) {

        //对比发现，MinVisibleTextSize与原有值相等，不进行设置
        if (isEqual(minVisibleTextSize, this.parameters.minVisibleTextSize)) {
            return;
        }

        this.map.setMinVisibleTextSize(minVisibleTextSize);
        this.parameters.minVisibleTextSize = minVisibleTextSize;
    }

    /**
     * 设置地图上可见对象的最大顶点数
     */
    public void setMaxVisibleVertex(int maxVisibleVertex) {

        //对比发现，MaxVisibleVertex与原有值相等，不进行设置
        if (maxVisibleVertex == this.parameters.maxVisibleVertex) {
            return;
        }

        this.map.setMaxVisibleVertex(maxVisibleVertex);
        this.parameters.maxVisibleVertex = maxVisibleVertex;
    }

    /**
     * 设置是否使用重叠显示
     */
    public void setOverlapDisplayed(boolean displayed) {

        //对比发现，displayed与原有值相等，不进行设置
        if (displayed == this.parameters.overlapDisplayed) {
            return;
        }

        this.map.setOverlapDisplayed(displayed);
        this.parameters.overlapDisplayed = displayed;

    }

    /**
     * 重叠显示配置类
     */
    public void setOverlapDisplayedOptions(OverlapDisplayedOptions options) {

        //对比发现，overlapMode与原有值相等，不进行设置
        if (options == null || options.equals(this.parameters.overlapDisplayedOptions)) {
            return;
        }

        MapOverlapDisplayedOptions ugoOpts = CommontypesConversion.getUGOOverlapDisplayedOptions(options);
        this.map.setOverlapDisplayedOptions(ugoOpts);
        // A new options object built from the argument is stored, and the converted engine options
        // are disposed once the map has them.
        this.parameters.overlapDisplayedOptions = new OverlapDisplayedOptions(options);

        ugoOpts.dispose();

    }

    /**
     * 是否绘制背景
     */
    public void setPaintBackground(boolean painting) {

        //对比发现，新的勾选状态与原值相等，无需设置
        if (painting == this.parameters.paintBackground) {
            return;
        }

        this.map.setPaintBackground(painting);
        this.parameters.paintBackground = painting;
    }

    /**
     * 设置地图使用的投影信息
     */
    public void setPrjCoordSys(PrjCoordSys prj) {

        //对比发现，prj与原有值相等，不进行设置
        if (prj == null || prj.equals(this.parameters.prjCoordSys)) {
            return;
        }

        // Takes one of two paths, chosen by the parameters' customPrjCoordSysType and not by the
        // incoming prj; either way the coordinate and distance units stored in parameters are
        // overwritten from the new system.
        if (CloudTransformationUtil.isCustomDataPrjCoordSysType(this.parameters.customPrjCoordSysType)) {
            // 自定义类请求，动态投影

            //设置prj2,prj2转换设置为自定义（初始设置监听器）prj1（数据投影）
            com.torrerio.data.PrjCoordSys prjCoordSys2 = createPrjCoordSys(
                    this.parameters.customPrjCoordSysType.value(),
                    CUSTOM_PROJECTION_TYPE);
            // The map is given the data system, and dynamic projection is forced on in it
            // directly, whatever parameters.dynamicProjection holds.
            com.torrerio.data.PrjCoordSys prjCoordSys1 = createPrjCoordSys(prj.epsgCode, CUSTOM_EPSG_CODE);
            map.setPrjCoordSys(prjCoordSys1);
            map.setDynamicProjection(true);

            //判断map继承的转换设置 是否为CustomDynamicTransition setDynamicPrj(new CustomDynamicTransition())
            CoordSysTransRunnable runnable = map.getDynamicPrjTransRunnable();
            // A transition runnable is installed only when the map has none; an existing runnable
            // of another class is left as it is and receives no update.
            if (runnable == null) {
                runnable = new CustomDynamicTranstion();
                map.setDynamicPrjTransRunnable(runnable);
            }
            if (runnable instanceof CustomDynamicTranstion) {
                ((CustomDynamicTranstion)runnable).updatePrjCoordSys(prjCoordSys2, prjCoordSys1);
            }

            this.parameters.prjCoordSys = prj;
            // The units come from prjCoordSys1, so they follow createPrjCoordSys: meters for the
            // three Mercator codes, otherwise degrees for coordinates and meters for distance.
            this.parameters.coordUnit = CommontypesConversion.getUnit(prjCoordSys1.getCoordUnit());
            this.parameters.distanceUnit = CommontypesConversion.getUnit(prjCoordSys1.getDistanceUnit());
        } else {
            com.torrerio.data.PrjCoordSys ugoPrj = CommontypesConversion.getUGOPrjCoordSys(prj);
            this.map.setPrjCoordSys(ugoPrj);
            this.parameters.prjCoordSys = prj;
            // The units must be read before ugoPrj is disposed on the next lines.
            this.parameters.coordUnit = CommontypesConversion.getUnit(ugoPrj.getCoordUnit());
            this.parameters.distanceUnit = CommontypesConversion.getUnit(ugoPrj.getDistanceUnit());

            ugoPrj.dispose();
        }

        // A projection change moves the full extent, so the bounds are synced and also pushed to
        // the layers updater, followed by the view bounds, scale and center.
        com.torrerio.data.Rectangle2D bounds = this.map.getBounds();
        this.syncBounds(bounds);
        this.syncViewBounds(this.map.getViewBounds());

        this.layers.setBounds(CommontypesConversion.getRectangle2D(bounds));
        this.syncScale();
        this.syncCenter();

    }

    /**
     * Builds a bare system: the projection name is the code as a decimal string, and the EPSG code
     * is set to the same number. For a code equal to PCS_MERCATOR's value, both units become
     * METER.
     */
    private static com.torrerio.data.PrjCoordSys createPrjCoordSys(int epsgCode, int projectionType) {
        com.torrerio.data.PrjCoordSys prjCoordSys = new com.torrerio.data.PrjCoordSys();
        prjCoordSys.getProjection().setType(ProjectionType.newInstance(projectionType));
        prjCoordSys.getProjection().setName(String.valueOf(epsgCode));
        prjCoordSys.setEPSGCode(epsgCode);
        if (epsgCode == PrjCoordSysType.PCS_BDMERCATOR.value() ||
                epsgCode == PrjCoordSysType.PCS_GCJ02MERCATOR.value() ||
                epsgCode == PrjCoordSysType.PCS_MERCATOR.value()){
            prjCoordSys.setCoordUnit(com.torrerio.data.Unit.METER);
            prjCoordSys.setDistanceUnit(com.torrerio.data.Unit.METER);
        } else {
            prjCoordSys.setCoordUnit(com.torrerio.data.Unit.DEGREE);
            prjCoordSys.setDistanceUnit(com.torrerio.data.Unit.METER);
        }
        return prjCoordSys;
    }

    /**
     * 将底层引擎地图对象的当前viewBounds同步到地图参数中
     *
     * @param source 用于同步的数据对象
     */
    private void syncViewBounds(Rectangle2D source) {

        // The view bounds object is created on first use and updated in place after that.
        if (this.parameters.viewBounds == null) {
            this.parameters.viewBounds = new com.torrerio.services.components.commontypes.Rectangle2D();
        }
        this.copyBounds(this.parameters.viewBounds, source);
    }

    /**
     * 底层引擎地图对象的bounds同步到地图参数
     */
    private void syncBounds(Rectangle2D source) {

        // Same lazy creation as syncViewBounds, but for the full map bounds, which only
        // setPrjCoordSys refreshes.
        if (this.parameters.bounds == null) {
            this.parameters.bounds = new com.torrerio.services.components.commontypes.Rectangle2D();
        }
        this.copyBounds(this.parameters.bounds, source);
    }

    /**
     * 清除跟踪图层
     */
    public void clearTrackingLayer() {
        // Acts on the map only; nothing in parameters is touched.
        this.map.getTrackingLayer().clear();
    }

    /**
     * 是否固定文字角度
     */
    public void setTextAngleFixed(boolean fixed) {

        //对比发现，新的勾选状态与原值相等，无需设置
        if (fixed == this.parameters.textAngleFixed) {
            return;
        }

        this.map.setTextAngleFixed(fixed);
        this.parameters.textAngleFixed = fixed;

    }

    /**
     * 是否固定文字方向
     */
    public void setTextOrientationFixed(boolean fixed) {

        //对比发现，新的勾选状态与原值相等，无需设置
        if (fixed == this.parameters.textOrientationFixed) {
            return;
        }

        this.map.setTextOrientationFixed(fixed);
        this.parameters.textOrientationFixed = fixed;

    }

    /**
     * 是否开启自动避让
     */
    public void setAutoAvoidEffect(boolean enabled) {

        //对比发现，新的勾选状态与原值相等，无需设置
        if (enabled == this.parameters.autoAvoidEffectEnabled) {
            return;
        }

        // The engine takes a disable flag, so the value is inverted: enabled true passes false.
        this.map.setDisableAutoAvoidEffect(!enabled);
        this.parameters.autoAvoidEffectEnabled = enabled;

    }

    /**
     * 获取图层集合更新类
     */
    public LayersUpdater getLayers() {
        return this.layers;
    }

    /**
     * 获取当前地图名称
     */
    public String getName() {
        return this.map.getName();
    }

    /**
     * 设置地图网格
     */
    public void setGrid(GridSetting gridSetting) {
        // Passed through with no comparison and nothing recorded in parameters.
        this.map.setGrid(gridSetting);
    }

    /**
     * 获取UGC底层引擎地图对象
     */
    public Map getMap() {
        return this.map;
    }

    /***
     * 关闭当前地图以及关联的对象
     */
    public void close() {
        this.map.close();
    }

    /**
     * 释放当前地图所占用的资源
     */
    public void dispose() {
        this.map.dispose();
    }

    /**
     * 移除当前地图中的指定图层
     *
     */
    public void remove(Set<String> layerAdded) {
        Iterator<String> iterator = layerAdded.iterator();
        // Each name is removed from both the sub-layers of the first parameter layer and the map's
        // layers, keeping the two collections matched.
        LayerCollection subLayers = this.parameters.layers.get(0).subLayers;
        Layers layers = this.map.getLayers();
        while (iterator.hasNext()) {
            String current = iterator.next();
            subLayers.remove(current);
            layers.remove(current);
        }

        // Rebuilt so that the updater reflects the reduced layer set.
        this.layers = new LayersUpdater(this.parameters.layers.get(0), map);
    }

    /**
     * 设置地图可视比例尺数组
     *
     */
    public void setVisibleScales(double[] scales) {
        //对比发现，新的可视比例尺数组与原值相等，无需设置
        if (scales == null || Arrays.equals(scales, this.parameters.visibleScales)) {
            return;
        }

        // Copied, so later changes to the caller's array reach neither the map nor parameters; the
        // map and parameters are handed this same copy.
        double[] array = Arrays.copyOf(scales, scales.length);
        this.map.setVisibleScales(array);
        this.parameters.visibleScales = array;

    }

    /**
     * 是否使用可视比例尺控制
     */
    public void setVisibleScalesEnabled(boolean enabled) {

        //对比发现，新的勾选状态与原值相等，无需设置
        if (enabled == this.parameters.visibleScalesEnabled) {
            return;
        }

        this.map.setVisibleScalesEnabled(enabled);
        this.parameters.visibleScalesEnabled = enabled;

    }

    /**
     * 设置地图可视范围是否可变
     */
    public void setViewBoundsLocked(boolean isViewBoundsLocked) {
        // Not compared with or recorded in parameters, so every call reaches the map.
        this.map.setViewBoundsLocked(isViewBoundsLocked);
    }

    /**
     * 比较两个双精度是否相等
     * 比较双精度是否相等的正确方式是比较精度范围。事实上，double类型的最大精度指数释义有一些含糊。
     * 这里为了简化比较双精度是否相等，借助BigDecimal类来保证双精度比较的准确性。
     * BigDecimal是高精度数据，因为在实例化时传入double类型，将double类型的精度指数写入了BigDecimal中，
     * 虽然改变了数据位数，但是存储的实际值是十进制数据不变的。
     * 建议不要使用equals()方法判断两个BigDecimal对象的值，而是推荐使用compareTo()方法，这个方法是忽略精度的，相等返回0。
     *
     * @param value1 参数1
     * @param value2 参数2
     * @return boolean 两个双精度是否相等
     */
    private boolean isEqual(double value1, double value2) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1+0.2 and 0.3 compare as
        // unequal. NaN or an infinity makes the constructor throw NumberFormatException, so such
        // values passed to setDPI, setScale or setAngle fail here.
        return new BigDecimal(value1).compareTo(new BigDecimal(value2)) == 0;
    }

}
