package com.torrerio.services.components.commontypes;

/**
 * 三维场景数据类型枚举
 * 
 *
 */
public enum RealspaceDataType {

    /**
     * 空
     */
    None,

    /**
     * 影像
     */
    IMG,

    /**
     * 高程
     */
    DEM,

    /**
     * 球体
     */
    SGM,

    /**
     * KML
     */
    KML,

    /**
     * KMZ
     */
    KMZ,

    /**
     * Google Earth Ground Overlay
     */
    GEImage,

    /**
     * 三维矢量
     */
    VECTOR,

    /**
     * OSGB 格式场景数据
     */
    OSGB,

    /**
     * 地空一体化体类型三维数据
     */
    VOLUME,
    
    /**
     * 三维数据集场景
     */
    THREEDTILES,

	/**
	 * MVT
	 */
	MVTTile
}
