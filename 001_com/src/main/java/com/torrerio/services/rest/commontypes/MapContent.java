/*
 * Serializable holder of a map's display state as public fields: name, center, extents, coordinate
 * systems, scales, clipping, text and marker rendering flags, and overlap options. The no-arg
 * constructor gives empty or freshly built values for the core geometry and user fields. The
 * second constructor copies nearly every field from a MapParameter. Callers read and write the
 * fields directly and no method checks them, so relations such as minScale against maxScale are
 * whatever the source supplied.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.UserInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class MapContent implements Serializable{

    /**
     * Fixed serialization version; changing it makes streams written with the old value fail to
     * deserialize into this class.
     */
    private static final long serialVersionUID = 3422451672756964191L;

    /**
     * 地图名
     */
    public String name;
    /**
     * 中心点
     */
    public Point2D center;
    /**
     * 地图数据的大范围
     */
    public Rectangle2D bounds;
    /**
     * 地图视图范围
     */
    public Rectangle2D viewBounds;
    /**
     * 当前地图状态坐标系
     */
    public PrjCoordSys prjCoordSys;
    /**
     * 当前地图状态的动态投影坐标系
     */
    public List<PrjCoordSys> dynamicPrjCoordSyses;
    /**
     * 地图描述
     */
    public String description;
    /**
     * 比例尺
     */
    public double scale;
    /**
     * 地图缩放比例尺上限
     */
    public double maxScale;
    /**
     * 地图缩放比例尺下限
     */
    public double minScale;
    /*
     * 视图范围
     */
    public Rectangle viewer;
    /**
     * 地图是否可缓存。
     */
    public boolean cacheEnabled;
    /**
     * Starts as an empty string in the no-arg constructor, as userToken starts as a new UserInfo;
     * the MapParameter constructor takes both as given, so either may be null there.
     */
    public String customParams;
    public UserInfo userToken;
    /**
     * 地图裁剪区域
     */
    public Geometry clipRegion;
    /**
     * 地图裁剪区域是否启用
     */
    public boolean clipRegionEnabled;
    /**
     * 地图自定义的显示范围
     */
    public Rectangle2D customEntireBounds;
    /**
     * 用户自定义的全图范围是否启用
     */
    public boolean customEntireBoundsEnabled;
    /**
     * 地图旋转角度
     */
    public double angle;
    /**
     * 假若为true则开启抗锯齿
     */
    public boolean antialias;

    /**
     * 地图背景风格
     */
    public Style backgroundStyle;
    /**
     * 地图渲染颜色模式，常用于地形晕渲图
     */
    public MapColorMode colorMode;
    /**
     * 地图坐标单位
     */
    public Unit coordUnit;
    /**
     * 地图距离单位，常用于比例尺上显示
     */
    public Unit distanceUnit;
    /**
     * 地图是否可以动态投影。
     */
    public boolean dynamicProjection;
    /**
     * 是否使用固定的角度渲染点要素
     */
    public boolean markerAngleFixed;
    /**
     * 最大可见文本大小
     */
    public double maxVisibleTextSize;
    /**
     * 最大可见节点数
     */
    public int maxVisibleVertex;
    /**
     * 最小可见文本大小
     */
    public double minVisibleTextSize;
    /**
     * 是否消除叠合对象
     */
    public boolean overlapDisplayed;
    /**
     * 消除叠合对象选项，分别是叠合容限和容限内显示的最多数目。
     */
    public OverlapDisplayedOptions overlapDisplayedOptions;
    /**
     * 是否绘制背景
     */
    public boolean paintBackground;
    /**
     * 是否使用固定角度渲染文本
     */
    public boolean textAngleFixed;
    /**
     * 是否使用定向渲染文本
     */
    public boolean textOrientationFixed;

    public double[] visibleScales;
    /**
     * 是否开启定制可见图层比例尺
     */
    public boolean visibleScalesEnabled;

    /**
     *构造函数构造初始化
     */
    public MapContent() {
        super();
        // Only the fields set below get values; description, units, styles, clipRegion,
        // dynamicPrjCoordSyses and visibleScales stay null, every boolean stays false and the
        // remaining numbers stay 0.
        name = "";
        center = new Point2D();
        bounds = new Rectangle2D();
        viewBounds = new Rectangle2D();
        // Unlike center and the bounds, which get empty objects, the coordinate system and overlap
        // options start null, so readers must check them before use.
        prjCoordSys = null;
        overlapDisplayedOptions = null;
        customParams = "";
        scale = 0;
        maxScale = 0;
        minScale = 0;
        viewer = new Rectangle();
        userToken = new UserInfo();
    }

    /**
     * Copies each field by plain assignment, so objects such as center, bounds, the styles and the
     * visibleScales array are shared with mapParameter rather than duplicated, and changing one
     * later changes the other. A null mapParameter leaves every field at its Java default (null, 0
     * or false), not the empty values the no-arg constructor sets. dynamicPrjCoordSyses is not
     * copied and stays null.
     */
    public MapContent(MapParameter mapParameter) {
        if (Objects.nonNull(mapParameter)) {
            this.angle = mapParameter.angle;
            this.antialias = mapParameter.antialias;
            this.backgroundStyle = mapParameter.backgroundStyle;
            this.center = mapParameter.center;
            this.clipRegion = mapParameter.clipRegion;
            this.clipRegionEnabled = mapParameter.clipRegionEnabled;
            this.prjCoordSys = mapParameter.prjCoordSys;
            this.coordUnit = mapParameter.coordUnit;
            this.customEntireBounds = mapParameter.customEntireBounds;
            this.customEntireBoundsEnabled = mapParameter.customEntireBoundsEnabled;
            this.customParams = mapParameter.customParams;
            this.description = mapParameter.description;
            this.distanceUnit = mapParameter.distanceUnit;
            this.dynamicProjection = mapParameter.dynamicProjection;
            this.cacheEnabled = mapParameter.cacheEnabled;
            this.name = mapParameter.name;
            this.viewBounds = mapParameter.viewBounds;
            this.colorMode = mapParameter.colorMode;
            this.scale = mapParameter.scale;
            this.minScale = mapParameter.minScale;
            this.maxScale = mapParameter.maxScale;
            this.markerAngleFixed = mapParameter.markerAngleFixed;
            this.maxVisibleTextSize = mapParameter.maxVisibleTextSize;
            this.minVisibleTextSize = mapParameter.minVisibleTextSize;
            this.maxVisibleVertex = mapParameter.maxVisibleVertex;
            this.overlapDisplayed = mapParameter.overlapDisplayed;
            // A null source value is skipped, which leaves the field at its default null either
            // way.
            if(Objects.nonNull(mapParameter.overlapDisplayedOptions)){
                this.overlapDisplayedOptions = mapParameter.overlapDisplayedOptions;
            }
            this.paintBackground = mapParameter.paintBackground;
            this.textAngleFixed = mapParameter.textAngleFixed;
            this.textOrientationFixed = mapParameter.textOrientationFixed;
            this.userToken = mapParameter.userToken;
            this.bounds = mapParameter.bounds;
            this.viewer = mapParameter.viewer;
            this.visibleScalesEnabled = mapParameter.visibleScalesEnabled;
            this.visibleScales = mapParameter.visibleScales;
        }

    }
}
