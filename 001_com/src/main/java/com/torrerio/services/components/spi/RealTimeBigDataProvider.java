package com.torrerio.services.components.spi;

import com.torrerio.services.components.DataException;
import com.torrerio.server.config.Named;

import java.util.List;

/**
 * 实时大数据相关操作接口
 *
 */
public interface RealTimeBigDataProvider extends BigDataProvider {

	/**
	 * 获取数据集信息列表
	 * @return 数据集信息列表
	 */
	List<? extends Named> getDatasetInfos();

	/**
	 * 获取数据集信息
	 * @param name the name of the dataset
	 * @return 当指定名称的数据集存在时，返回数据集信息，否则返回 null
	 */
	Named getDatasetInfo(String name);

    /**
     * 新增空数据集信息
     *
     * @param info 数据集信息
     * @return 创建成功返回 true, 否则返回 false
     */
    boolean createDataset(Named info) throws DataException;
}
