package com.torrerio.services.components.commontypes;

/**
 * @brief 3D图层类型的枚举类。
 */
public enum Layer3DType {
	/** 
	 * 空对象 
	 */
	None,
	/**
	 * 地图服务图层
	 **/
	MapLayer,
	/**
	 * KML文件图层
	 **/
	KMLLayer,
	/**
	 * KMZ文件图层
	 **/
	KMZLayer,
	/**
	 * 图片文件图层
	 **/
	ImageFileLayer,
	/**
	 * 模型图层
	 **/
	ModelLayer,
	/**
	 * 地形文件图层
	 **/
	TerrainFileLayer,
	/**
	 * 影像服务图层
	 **/
	GeImageLayer,
	/**
	 * 矢量文件图层
	 **/
	VectorLayer,
	/**
	 *  OSGB倾斜摄影图层
	 **/
	OSGBLayer,
	/**
	 * 体数据文件图层
	 **/
	VOLUMEFILE
}
