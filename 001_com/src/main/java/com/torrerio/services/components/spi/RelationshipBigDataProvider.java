package com.torrerio.services.components.spi;

import com.torrerio.data.Datasource;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ExportSetting;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.server.config.Named;
import com.torrerio.services.components.commontypes.RsDataInfo;

import java.io.OutputStream;
import java.util.List;

import org.parboiled.common.Tuple2;

/**
 * 关系型大数据相关操作接口
 *
 */
public interface RelationshipBigDataProvider extends BigDataProvider {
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
	 * 创建新的空数据集（数据集仅包含名字）
	 * @param info 新数据集信息
	 * @return 新的数据集
	 */
	Named createDataset(Named info) throws DataException;

	/**
	 * 删除数据集
	 * @param datasetName 待删除的数据集名称
	 * @return true 为删除成功，否则为 false
	 */
	boolean deleteDataset(String datasetName) throws DataException;

	/**
	 * 更新数据集信息
	 *
	 * @param datasetInfo 数据集信息
	 * @throws DataException 更新失败时抛出
	 */
	void updateDatasetInfo(Named datasetInfo) throws DataException;

	/**
	 * 判断是否存在指定名字数据集
	 * @param name 待查询的数据集名称
	 *
	 * @return 若存在返回 true, 否则返回 false
	 */
	boolean containsDataset(String name);

	/**
	 * 获取数据表的所有字段列表
	 * @param datasetName 待获取的数据集
	 * @return 字段信息列表
	 */
	List<FieldInfo> getFieldInfos(String datasetName);

	/**
	 * 刷新指定数据源
	 * @param datasourceName 数据源名称
	 */
	void refreshDatasoure(String datasourceName);

	/**
	 * 获取数据集数量最少的数据源信息及其数据集数量
	 */
	Tuple2<DatasourceConnectionInfo, Integer> getDatasourceInfoOfMinDatasetCount();

	/**
	 * 上传并导入数据集（结构化数据或图片数据等其它数据）
	 *
	 * @param dataSetting 导入数据设置
	 * @return 导入的数据信息
	 */
	RsDataInfo importRsData(ImportDataSetting dataSetting) throws Exception;

	/**
	 * 删除数据
	 *
	 * @param id 数据id
	 * @return 删除成功返回 true, 否则返回 false
	 */
	boolean deleteRsData(String id) throws DataIdNotExistsException;

	/**
	 * 获取数据的信息
	 *
	 * @param id 数据id
	 * @return 数据信息
	 */
	RsDataInfo getRsDataInfo(String id) throws DataIdNotExistsException;

	/**
	 * 导出数据
	 *
	 * @param dataSetting 导出设置
	 * @param outputStream 输出流
	 */
	void exportRsData(ExportSetting dataSetting, OutputStream outputStream) throws DataIdNotExistsException;

	/**
	 * 获取大数据服务配置的所有数据源信息
	 *
	 * @return 数据源信息列表
	 */
	List<DatasourceConnectionInfo> getDatasourceConnectionInfos();


	/**
	 * 获取所有数据源
	 * @return 数据源列表
	 */
	List<Datasource> getAllDatasources();
}
