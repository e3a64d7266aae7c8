package com.torrerio.services.components.commontypes;

/**
 * 空间查询返回的几何对象的类型。
 * 该类的实例用于确定，在空间查询中，所支持的几何对象的类型。 
 */
public enum GeometryType {
    /**
     * 未知几何对象类型。 
     */
    UNKNOWN, 
    /**
     * 点几何对象类型。 
     */
    POINT, 
    /**
     * 线几何对象类型。 
     */
    LINE, 
    /**
     * 面几何对象类型。 
     */
    REGION, 
    /**
     * 文本几何对象类型。 
     */
    TEXT, 
    /**
     * 路由线几何对象类型。 
     */
    LINEM, 
    /**
     * 三维点几何对象类型。 
     */
    POINT3D, 
    /**
     * 三维线几何对象类型。 
     */
    LINE3D, 
    /**
     * 三维面几何对象类型。 
     */
    REGION3D, 
    /**
     * 圆弧几何对象类型。
     */
    ARC, 
    /**
     * B 样条曲线几何对象类型。
     */
    BSPLINE, 
    /**
     * Cardinal 样条曲线几何对象类型。
     */
    CARDINAL, 
    /**
     * 弦几何对象类型。
     */
    CHORD, 
    /**
     * 圆几何对象类型。
     */
    CIRCLE, 
    /**
     * 默认曲线几何对象类型。
     */
    CURVE, 
    /**
     * 椭圆几何对象类型。
     */
    ELLIPSE, 
    /**
     * 椭圆弧几何对象类型。
     */
    ELLIPTICARC, 
    /**
     * 饼状图几何对象类型。
     */
    PIE, 
    /**
     * 矩形几何对象类型。
     */
    RECTANGLE,

    /**
     * 圆角矩形几何对象类型
     */
    ROUNDRECTANGLE,

    /**
     * 模型几何对象类型
     */
    GEOMODEL,

    GRAPHICOBJECT,

    CIRCLE3D,

    GEOBILLBOARD,

    GEOBOX,

    GEOCONE,

    GEOCYLINDER,

    GEOELLIPSOID,

    GEOSPHERE,

    GEOMODEL3D;
}
