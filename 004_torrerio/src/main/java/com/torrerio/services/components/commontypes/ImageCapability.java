package com.torrerio.services.components.commontypes;

/**
 * 地图图片能力枚举。
 */
public enum ImageCapability {
    /** 支持图片地图。 */
    MapImage,
    /** 支持 UTFGrid。 */
    UTFGrid,
    /** 支持矢量瓦片。 */
    VectorTile,
    /** 支持面积测算。 */
    Area,
    /** 支持获取属性字符集 specs。 */
    CharFeatureInfoSpecs,
    /** 支持 Cache。 */
    Cache,
    /** 支持距离测算。 */
    Distance,
    /** 支持高亮元素集合。 */
    HighlightImage,
    /** 支持空间几何查询。 */
    BoundsQuery,
    /** 支持图表查询。 */
    ChartAttributeQuery,
    /** 支持缓冲区查询。 */
    DistanceQuery,
    /** 支持找到最近的元素。 */
    FindNearest,
    /** 支持空间查询。 */
    SpatialQuery,
    /** 支持 SQL 查询。 */
    SqlQuery,
    /** 支持符号。 */
    Symbol,
    /** 支持自定义临时图层。 */
    TempLayer,
    /** 支持跟踪图层。 */
    TrackingLayer,
    /** 支持关键字查询。 */
    KeywordsQuery,
    /** 支持地图缓存只读模式。 */
    CacheReadOnly,
    /** 支持获取矢量瓦片(MVT)能力。 */
    MVTCapabilities,
    /** 支持获取 Mapbox Vector Style(MBStyle)。 */
    MBStyle
}
