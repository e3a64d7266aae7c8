package com.torrerio.services.tilesource;

/**
 * <p>
 * OSGB 瓦片集接口。
 * </p>
 */
public interface OSGBTileset extends Tileset<OSGBMetaData, TileInfo<?>> {

	/**
	 * <p>
	 * 获取单个 OSGB 瓦片数据。
	 * </p>
	 *
	 * @param name
	 *            瓦片名称。可参见 {@link com.torrerio.services.tilesource.OSGBTileInfo#tileName}
	 * @return 返回指定名称的 OSGB 瓦片信息。
	 */
	OSGBTileInfo getTile(String name);
}
