package com.torrerio.services.components.commontypes;

/**
 * 文件类型。
 */
public enum FileType {
	/**
	 * OSGB 缓存文件
	 */
	OSGBCacheFile,
	/**
	 * 体数据 OSGB 缓存文件
	 */
	VolumeOSGBCacheFile,
	/**
	 * 图标点文件
	 */
	IconPointCache,
	/**
	 * 贴地线文件
	 */
	ClampGroundLineCache,
	/**
	 * 贴对象线文件
	 */
	ClampObjectLineCache,
	/**
	 * 贴地面文件
	 */
	ClampGroundPolygonCache,
	/**
	 * 贴对象面文件
	 */
	ClampObjectPolygonCache,
	/**
	 * 扩展贴对象面缓存文件
	 */
	ExtendClampPolygonCache,
	/**
	 * OSGB 地形文件
	 */
	OSGBTerrainFile,
	/**
	 * 文本标签缓存文件
	 */
	TextCache,
	/**
	 * 点云文件
	 */
	PointCloudFile,
	/**
	 * OSGB 模型文件
	 */
	OSGBFile,
	/**
	 * 3D Tiles
	 */
	ThreeDTiles,
	/**
	 * 贴地实时栅格缓存文件
	 */
	ClampGroundRealtimeRasterCache
}
