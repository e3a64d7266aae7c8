package com.torrerio.services.components.commontypes;

/**
 * Plain holder with no equals or hashCode, so instances compare by identity.
 */
public class ResourceInfo {
	/**
	 * 缓存信息
	 */
	public CacheInfo cacheInfo;

	/**
	 * ESRI 切片格式可选： PNG JPG TC_CONTINUOUS_LEVEL_TILE_CHACHE_FORMAT [默认]
	 * NONE PNG1 DIBICO DIBICO_CACHEACCEL MIXED
	 */
	public String tileCompression;

	/**
	 * 风格版本,默认为0，表示不输出 StyleVersion 字段。
	 */
	public int styleVersion;
}
