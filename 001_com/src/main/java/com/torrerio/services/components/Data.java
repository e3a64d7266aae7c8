package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;

import java.util.List;

/**
 * 服务组件接口，包括数据集管理和空间查询的相关方法
 */
public interface Data {
	/**
	 * 在指定数据源下创建数据集
	 * 
	 * @param datasourceName 数据源名
	 * @param info 新创建数据集相关的信息类
	 * @return 创建成功返回true，否则返回false
	 */
	public boolean createDataset(String datasourceName, DatasetInfo info) throws DataException;

	/**
	 * 删除数据集
	 * 
	 * @param datasourceName 数据源名
	 * @param datasetName 数据集名
	 * @return 删除成功返回true，否则返回false
	 */
	public boolean deleteDataset(String datasourceName, String datasetName) throws DataException;

	/**
	 * 复制数据集到指定数据源下
	 * 
	 * @param srcDSName 源数据源名
	 * @param srcDTName 源数据集名
	 * @param desDSName 目标数据源名
	 * @param desDTName 目标数据集名
	 * @return 复制成功返回true，否则返回false
	 */
	public boolean copyDataset(String srcDSName, String srcDTName, String desDSName, String desDTName)
			throws DataException;

	/**
	 * 重命名数据集
	 * 
	 * @param datasourceName 数据源名
	 * @param datasetName 原数据集名
	 * @param newName 需要设置的新数据集名
	 * @return 重命名成功返回true，否则返回false
	 */
	public boolean renameDataset(String datasourceName, String datasetName, String newName) throws DataException;

	/**
	 * 判断数据源是否包含指定的数据集
	 * 
	 * @param datasourceName
	 *            数据源名称
	 * @param datasetName
	 *            数据集名称
	 * @return 包含的话返回true，否则返回false
	 */
	public boolean containsDataset(String datasourceName, String datasetName) throws DataException;

	/**
	 * 在指定数据源的数据集下添加要素
	 * 
	 * @param datasourceName
	 *            数据源名
	 * @param datasetName
	 *            数据集名
	 * @param features
	 *            要素集合
	 * @return 添加结果是否成功的信息类
	 */
	public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> features)
			throws DataException;

	/**
	 * 批量添加要素到指定的数据集。
	 *
	 * @param datasourceName
	 *            数据源名
	 * @param datasetName
	 *            数据集名
	 * @param features
	 *            要素的集合
	 * @throws DataException
	 */
	public void batchAddFeatures(String datasourceName, String datasetName, List<Feature> features)
			throws DataException;

	/**
	 * 通过ID删除指定数据集下的要素
	 * 
	 * @param datasourceName
	 *            数据源名
	 * @param datasetName
	 *            数据集名
	 * @param id
	 *            要素ID集合
	 * @return 删除结果是否成功的信息类
	 */
	public EditResult deleteFeatures(String datasourceName, String datasetName, int[] id) throws DataException;

	/**
	 * 删除查询参数选中的要素，数据集名为查询参数的名称
	 */
	public EditResult deleteFeatures(String datasourceName, QueryParameter queryParameter) throws DataException;

	/**
	 * 通过字符串ID删除指定数据集下的要素
	 */
	public EditResult deleteFeatures(String datasourceName, String datasetName, String[] ids) throws DataException;

	/**
	 * 在指定数据源下的数据集中更新要素
	 * 
	 * @param datasourceName
	 *            数据源名
	 * @param datasetName
	 *            数据集名
	 * @param features
	 *            要素集合
	 * @return 更新结果是否成功的信息类
	 */
	public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> features)
			throws DataException;

	/**
	 * 清除数据集中所有的要素
	 * 
	 * @param datasourceName
	 *            数据源名
	 * @param datasetName
	 *            数据集名
	 * @return 清除成功返回true，失败返回false。
	 */
	public boolean clearFeatures(String datasourceName, String datasetName) throws DataException;

	/**
	 * 通过id查询要素
	 * 
	 * @param datasourceName
	 *            数据源名
	 * @param datasetName
	 *            数据集名
	 * @param ids
	 *            要素id
	 * @param keys
	 *            属性字段名，“Geometry”，是给子对象属性的，关键字是Geometry类下的字段名称，具体就是Geometry、
	 *            CenterX、CenterY、Width、Height等等。filedName（字段名称）、fieldInfo(要素属性对象)下按照字段名称返回属性值。
	 * @return 查询到的要素集
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] keys)
			throws DataException;

	/**
	 * 通过数据源名、数据集名和一个矩形区域查找指定字段下的要素
	 * 
	 * @param datasourceName
	 *            数据源名
	 * @param datasetName
	 *            数据集名
	 * @param bounds
	 *            矩形区域
	 * @param fields
	 *            字段名称
	 * @return 满足条件的要素集合
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String[] fields)
			throws DataException;

	/**
	 * 通过数据源名、数据集名、几何要素的矩形范围和查询条件查找满足条件的要素，并在指定字段下返回
	 * 
	 * @param datasourceName 数据源名
	 * @param datasetName 数据集名
	 * @param bounds 矩形区域
	 * @param filter 查询条件
	 * @param fields 字段名称
	 * @return 满足条件的要素集合
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String filter,
			String[] fields) throws DataException;

	/**
	 * 通过坐标点查询要素数据。以指定的点为中心以给定的容限得到查询矩形，然后得到数据集下与该矩形相交的所有要素。
	 * 
	 * @param datasourceName         数据源名
	 * @param datasetName     数据集名
	 * @param pnt      几何点
	 * @param tolerance 限距
	 * @param fields   字段名称
	 * @return 查出的要素数据
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry pnt, double tolerance,
			String[] fields) throws DataException;

	/**
	 * 通过数据源名、数据集名、点的坐标和查询条件来查询结果，并在指定的字段下返回
	 * 
	 * @param datasourceName 数据源名
	 * @param datasetName 数据集名
	 * @param pnt 几何点
	 * @param tolerance 几何要素与查询范围象素距离
	 * @param filter 查询条件
	 * @param fields 字段名称
	 * @return 查询到的要素集合
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry pnt, double tolerance,
			String filter, String[] fields) throws DataException;

	/**
	 * 根据给定的要素和空间查询方式，在数据集中查询与该要素符合给定的空间查询方式的所有要素
	 * 
	 * @param datasourceName 数据源名
	 * @param datasetName 数据集名
	 * @param geom 要素
	 * @param spatialQueryMode 空间查询方式
	 * @param fields 字段名称
	 * @return 查到的所有要素数据
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geom,
			SpatialQueryMode spatialQueryMode, String[] fields) throws DataException;

	/**
	 * 根据给定的要素的空间查询方式，在数据集中查询与该要素符合空间查询方式的所有要素
	 * 
	 * @param datasourceName 数据源名
	 * @param datasetName 数据集名
	 * @param geom 要素
	 * @param spatialQueryMode 空间查询方式
	 * @param filter 查询条件
	 * @param fields 字段名称
	 * @return 要素集合
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geom,
			SpatialQueryMode spatialQueryMode, String filter, String[] fields) throws DataException;

	/**
	 * Get the specified queryParam matched feature list 查询参数类进行查询
	 * 
	 * @param datasourceName 数据源名
	 * @param queryParam 查询参数
	 * @return 要素集合
	 */
	public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) throws DataException;

	/**
	 * Get the specified queryParam matched feature list 查询参数类进行查询
	 * 
	 * @param datasourceName 数据源名
	 * @param queryParam 查询参数
	 * @param featureLimit 最大限度
	 * @return 要素集合
	 */
	public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int featureLimit)
			throws DataException;

	/**
	 * Get the specified queryParam matched feature list 查询参数类进行查询
	 * 
	 * @param getFeatureParam 要素查询参数
	 * @return 查询结果类
	 */
	public GetFeatureResult getFeature(GetFeatureParameters getFeatureParam) throws DataException;

	/**
	 * 获取数据源信息列表
	 * 
	 * @return 数据源信息列表
	 * @throws DataException
	 */
	public List<DatasourceInfo> getDatasourceInfos() throws DataException;

	/**
	 * 返回指定名称的数据源信息
	 * 
	 * @param datasourceName
	 *            数据源名称
	 * @return 数据源信息
	 */
	public DatasourceInfo getDatasourceInfo(String datasourceName) throws DataException;

	/**
	 * 更新数据源信息，例如：设置数据源的描述信息
	 * 
	 * @param name
	 *            数据源名
	 * @param info
	 *            数据源信息对象
	 * @throws DataException 存在其他同名数据源异常
	 */
	public void updateDatasourceInfo(String name, DatasourceInfo info) throws DataException;

	/**
	 * 获取指定数据源信息下的数据集信息列表
	 * 
	 * @param name
	 *            数据源名
	 * @return 数据集信息列表
	 */
	public List<DatasetInfo> getDatasetInfos(String name) throws DataException;

	/**
	 * 返回指定数据源下的数据集信息
	 * 
	 * @param datasourceName
	 *            数据源名
	 * @param name
	 *            数据集名
	 * @return 数据集信息
	 * @throws DataException 返回该数据集信息无效异常
	 */
	public DatasetInfo getDatasetInfo(String datasourceName, String name) throws DataException;

	/**
	 * 更新数据集信息，例如：设置数据集的描述信息。
	 * 
	 * @param datasourceName 数据源名
	 * @param datasetName 数据集名
	 * @param datasetInfo 数据集信息对象
	 * @throws DataException 该数据集不存在异常
	 */
	public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo datasetInfo)
			throws DataException;

	/**
	 * 返回指定数据源下数据集的域信息
	 * 
	 * @param datasourceName
	 *            数据源名
	 * @param datasetName
	 *            数据集名
	 * @return 数据源下数据集的域信息
	 * @throws DataException 数据源为空异常
	 */
	public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) throws DataException;

	/**
	 * 返回指定数据源下数据集的字段信息
	 * 
	 * @param datasourceName
	 *            数据源名
	 * @param datasetName
	 *            数据集名
	 * @return 数据源下数据集的字段信息
	 * @throws DataException 数据源为空异常
	 */
	public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) throws DataException;

	/***
	 * 更新字段信息
	 * @param datasourceName 数据源名
	 * @param datasetName 数据集名
	 * @param fieldInfos 新的字段信息列表
	 * @throws DataException
	 */
	public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> fieldInfos)
			throws DataException;

	/**
	 * 根据指定的方式统计给定数据源下数据集的某个字段
	 *
	 * @param datasourceName
	 *            数据源名称
	 * @param datasetName
	 *            数据集名
	 * @param fieldIndex
	 *            字段的索引
	 * @param mode
	 *            统计方式
	 * @return 统计结果
	 * @throws DataException
	 */
	public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode mode)
			throws DataException;

	/**
	 * 根据指定的方式统计给定数据源下数据集的某个字段
	 *
	 * @param datasourceName
	 *            数据源名称
	 * @param datasetName
	 *            数据集名
	 * @param fieldName
	 *            字段名
	 * @param mode
	 *            统计方式
	 * @return 统计结果
	 * @throws DataException
	 */
	public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode mode)
			throws DataException;

	/**
	 * 返回指定数据源下的数据集名称列表
	 */
	public List<String> getDatasetNames(String datasourceName) throws DataException;

	/**
	 * 通过ID获取要素，只返回序号从 fromIndex 到 toIndex 的要素
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int fromIndex,
			int toIndex) throws DataException;

	/**
	 * 通过字符串ID获取要素
	 */
	public List<Feature> getFeature(String datasourceName, String datasetName, String[] ids, String[] fields)
			throws DataException;

	/**
	 * 获取栅格数据集在指定点处的值
	 */
	public GridValue getGridValue(String datasourceName, String datasetName, Point2D point) throws DataException;

	/**
	 * 获取栅格数据集在指定几何对象范围内的值
	 */
	public GridValues getGridValues(String datasourceName, String datasetName, Geometry geometry) throws DataException;

	/**
	 * 获取影像数据集在指定点处的值
	 */
	public ImageValue getImageValue(String datasourceName, String datasetName, Point2D point) throws DataException;

	/**
	 * 获取影像数据集在指定几何对象范围内的值
	 */
	public ImageValues getImageValues(String datasourceName, String datasetName, Geometry geometry)
			throws DataException;

	/**
	 * 将几何对象从源坐标系转换到目标坐标系
	 */
	public List<Geometry> coordtransfer(Geometry[] geometries, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys)
			throws DataException;

	/**
	 * 是否关闭查询结果缓存
	 */
	public boolean isDisableQueryCache();

}
