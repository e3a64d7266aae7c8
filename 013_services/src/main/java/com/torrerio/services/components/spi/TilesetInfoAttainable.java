package com.torrerio.services.components.spi;

import com.torrerio.services.tilesource.TilesetInfo;

/**
 * 获取页面所有tileInfo的接口
 *
 */
public interface TilesetInfoAttainable {

	/**
	 * 获取所有可用的TilesetInfo，如果无可用的TilesetInfo，则返回空数组
	 */
	public TilesetInfo[] getTilesetInfos(String mapName);

}
