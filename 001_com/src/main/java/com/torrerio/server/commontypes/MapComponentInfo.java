/*
 * Plain holder pairing a map component name with its tile source configuration.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.tilesource.TileSourceInfo;

public class MapComponentInfo {
	/**
	 * 地图服务名称。
	 */
	public String componentName;
	/**
	 * 切片配置信息。
	 */
	public TileSourceInfo tileCacheConfig;
}
