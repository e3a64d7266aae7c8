package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.TilesDataInfo;

/**
 * 瓦片大数据相关操作接口
 *
 */
public interface TilesBigDataProvider extends BigDataProvider {

	/**
	 * 上传并导入tiles文件包
	 *
	 * @param dataSetting 导入数据设置
	 * @return 成功导入返回数据信息
	 */
	TilesDataInfo importTilesData(ImportDataSetting dataSetting) throws Exception;

	/**
	 * 获取数据的信息
	 *
	 * @param id 数据id
	 * @return 数据信息
	 */
	TilesDataInfo getTilesDataInfo(String id) throws DataIdNotExistsException;

	/**
	 * 删除数据
	 *
	 * @param id 数据id
	 * @return 删除成功返回 true, 否则返回 false
	 */
	boolean deleteTilesDataInfo(String id) throws DataIdNotExistsException;

}
