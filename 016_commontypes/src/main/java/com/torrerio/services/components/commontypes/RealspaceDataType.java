package com.torrerio.services.components.commontypes;

/**
 * <p>
 * 该类指定realspace数据子数据类型。
 * </p>
 */
public enum RealspaceDataType {
    /**
     * 空类型。
     */
    None,
    /**
     * png、bmp、jpg等通用图片格式返回。
     */
    IMG,
    /**
     * 地形数据。
     */
    DEM,
    /**
     * SGM 数据。
     */
    SGM,
    /**
     * KML 数据。
     */
    KML,
    /**
     * KMZ 数据。
     */
    KMZ,
    /**
     * general Earth image。
     */
    GEImage,
    /**
     * 矢量数据。
     */
    VECTOR,
    /**
     * 3d模型类型数据。
     */
    OSGB;
}
