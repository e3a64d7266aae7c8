/*
 * Declares a tile store: it is initialised with source info and metadata, takes single tiles or
 * batches, and commit pushes changes; storeTile, storeTiles and commit can throw
 * StoreTileFailedException. Versions are created through createNewVersion and their updated
 * regions recorded through appendTileVersionUpdate.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;

public interface TileStore extends Disposable {

	boolean init(TileSourceInfo sourceInfo, MetaData metadata, boolean tilesetDescResetFlag);


	/**
	 * 存储瓦片
	 */
	void storeTile(TileInfo<?> tile) throws StoreTileFailedException;


	/**
	 * 批量存储瓦片
	 */
	void storeTiles(TileInfo<?>[] tiles) throws StoreTileFailedException;


	/**
	 * 创建新版本
	 */
	String createNewVersion(String version, String parentVersion, VersionUpdate direction);


	/**
	 * 获取工作版本
	 *
	 * @return 如果不存在工作版本号返回空字符串或null
	 */
	String getLastTileVersion();

	/**
	 * 更新瓦片更新区域
	 *
	 * @param version     更新区域的瓦片版本
	 * @param resolutions i级别的分辨率信息，可能为null
	 * @param bounds      更新区域
	 * @return true表示更新成功，false表示更新失败
	 */
	boolean appendTileVersionUpdate(String version, double[] resolutions, double[] originPoint,
									Rectangle2D bounds);


	/**
	 * 提交变更到存储
	 */
	void commit() throws StoreTileFailedException;

	TilesetDesc getTilesetDesc();

}
