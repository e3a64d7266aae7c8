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
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.StatisticMode;

import java.util.List;

/**
 * 数据服务管理和基本操作接口。
 */
public interface Data {

	//////////////////////////// 过滤条件说明 //////////////////////////////
	//
	//数据服务接口的带过滤条件的查询，
	//过滤条件的使用遵循以下原则：
	//
	//一、如果查找参数复杂，请使用 getFeature(String, QueryParameter) 重载
	//
	//二、过滤条件支持：
	//JDBC: 完全支持 OGC CQL 标准 SQL92 where 子句语法
	//SDB:  支持 OGC SQL92 where 子句语法
	//UDB:  支持 OGC SQL92 where 子句语法
	//如果仍不能满足要求，请使用 getFeature(String, QueryParameter) 重载（推荐使用）
	//
	//////////////////////////////////////////////////////////////////////////

	/**
	 * @param datasourceName 数据源名称，datasource-config.xml 配置文件中的某一数据源的名称      
	 * @param datasetInfo    待创建数据集的信息
	 * @return boolean 即true 或者 false，通知调用者执行的结果
	 * @throws DataException 数据异常
	 * 该函数遵循如下规则：  
	 * <ul>
	 * <li>如果数据源正常，且待创建的数据集不存在，则创建该数据集  
	 * <li>如果数据源正常，且数据集已存在，则判断为已完成，抛出异常  
	 * <li>否则认为出错，则抛出 DataException 异常 
	 * </ul>
	 */
	public boolean createDataset( String datasourceName,DatasetInfo datasetInfo ) throws DataException;

	/**
	 * @param datasourceName 数据源名称 
	 * @param datasetName    数据集名称
	 * @return boolean 即true 或者 false，通知调用者执行的结果 
	 * @throws DataException 数据服务异常
	 * 该函数遵循如下规则：  
	 * <ul>
	 * <li>如果数据源正常，且待创建的数据集存在，则删除该数据集  
	 * <li>如果数据源正常，且数据集不存在，则判断为已完成，抛出异常  
	 * <li>否则认为出错，则抛出 DataException 异常 
	 * </ul>
	 */
	public boolean deleteDataset(String datasourceName,String datasetName) throws DataException;

	/**
	 * @param sourceDtaSourceName 源数据源名称 
	 * @param sourceDatasetName   源数据集名称
	 * @param targetDataSourceName 目标数据源名称
	 * @param targetDatasetName 目标数据集名称  
	 * @return boolean 即true 或者 false，通知调用者执行的结果  
	 * @throws DataException 数据服务异常 
	 * 该函数遵循如下规则：  
	 * <ul>
	 * <li>目标数据源名称为 null 或 "" 时，sourceDTsource 和 sourceDTset 的类型必须相同<br> 
	 * <li>若 sourceDTset 是属性表，则要拷贝的下是从 sourceDTsource 到目标 Datasource     
	 * 中，且数据集的类型不变。<br>
	 * <li>若 sourceDTset 是工作空间，则该方法是用来拷贝 Datasource 配置信息的。
	 * 参数 sourceDTsource 表示为要拷贝的 Datasource 的名称，即目标 Datasource 与之相同。<br>
	 * <li>targetDTsource 和 targetDTset 都不能是如 UDB 或 SDB 等实体数据<br>   
	 * <li>否则认为出错，则抛出 DataException 异常 
	 * </ul>
	 */
	public boolean copyDataset(String sourceDtaSourceName,String sourceDatasetName,
			String targetDataSourceName,String targetDatasetName ) throws DataException;

	/**
	 * @param datasourceName 数据源名称
	 * @param datasetName    数据集名称
	 * @param newName        该数据集新的名称，用于标识该数据集，供查询用
	 * @return boolean 即true 或者 false，通知调用者执行的结果
	 * @throws DataException 数据服务异常
	 */
	public boolean renameDataset( String datasourceName, String datasetName, String newName ) throws DataException;

	/**
	 * @param datasourceName 数据源名称      
	 * @param datasetName    数据集名称      
	 * @return boolean 即true 或者 false，表示该数据集存在或不存在   
	 * @throws DataException 数据服务异常 
	 */
	public boolean containsDataset( String datasourceName,String datasetName ) throws DataException;

	/**
	 * @param datasourceName 数据源名称
	 * @param datasetName    数据集名称，如果该数据集不存在，则创建  
	 * @param features       待插入的数据集对象，不允许为 null    
	 * @return EditResult    操作结果
	 * @throws DataException 数据服务异常
	 * 该函数遵循如下规则：              
	 * <ul>
	 * <li>若features中有要素已经存在，则返回已存在的要素列表，及插入成功的要素个数   
	 * <li>若features中有要素为空，则返回插入失败要素的位置，及插入成功的要素个数，同时记录日志                  
	 * </ul>
	 */
	public EditResult addFeatures( String datasourceName, String datasetName, List<Feature> features ) throws DataException;

	/**
	 * @param datasourceName 数据源名称，datasource-config.xml中的Datasource数据源节点的名字；   
	 * @param datasetName    数据集名称，如果该数据集不存在，则创建
	 * @param features       待插入的数据集对象列表，不允许为 null      
	 * @return EditResult    操作结果
	 * @throws DataException 数据服务异常
	 * 该函数遵循如下规则：
	 * <ul>
	 * <li>若新数据集中只有一条数据，则使用keyValue的比较来进行数据集是否一致的判断
	 * <li>操作结束之前需要清空数据集中的原有数据     
	 * </ul>
	 */
	public EditResult clearAndAddFeatures(String datasourceName,String datasetName,List<Feature> features) throws DataException;

	/**
	 * 此方法旨在提升数据提交的速度。该方法必须保证全部提交成功。
	 * @param datasourceName
	 * @param datasetName
	 * @param features
	 * @throws DataException
	 */
	public void batchAddFeatures(String datasourceName,String datasetName,List<Feature> features) throws DataException;

	/**
	 * 根据要素所在的ID 删除要素
	 * @param datasourceName 数据源名称       
	 * @param datasetName    数据集名称
	 * @param featureIDs     要素所对应的 ID 列表，不允许为 null，featureID不应该等于-1，这样不利于featureID的管理
	 * @return EditResult    操作结果
	 * @throws DataException 数据异常
	 * 该函数遵循如下规则：
	 * <ul>
	 * <li>若featureIDs中某个ID在相应的数据集中不存在，则返回所有存在的ID所对应的要素列表
	 * <li>若featureIDs中有ID为空，则返回所有不为空的ID所对应的要素列表，同时记录日志  
	 * </ul>
	 */
	public EditResult deleteFeatures(String datasourceName, String datasetName, int[] featureIDs) throws DataException;

	/**
	 * 删除数据
	 * @param datasourceName
	 * @param queryParameter
	 * @return
	 * @throws DataException
	 */
	public EditResult deleteFeatures(String datasourceName,QueryParameter queryParameter) throws DataException;

	/**
	 * @param datasourceName  数据源名称
	 * @param datasetName     数据集名称，如果该数据集不存在，则创建
	 * @param features        待更新的数据集对象列表，不允许为 null    
	 * @return EditResult     操作结果
	 * @throws DataException 数据服务异常   
	 * 该函数遵循如下规则：              
	 * <ul>
	 * <li>若待更新数据中有要素的keyValue在数据集中存在，则更新数据；否则新增该数据<br>
	 * <li>若待更新数据中有数据为空，则返回误操作要素的位置，及更新成功的要素个数，同时记录日志<br>         
	 * </ul>
	 */
	public EditResult updateFeatures( String datasourceName, String datasetName, List<Feature> features ) throws DataException;

	/**
	 * 清空指定数据集中的要素，数据集保留
	 * @param datasourceName  数据源名称
	 * @param datasetName     数据集名称    
	 * @return operationStatus 是否清空成功  
	 * @throws DataException  数据服务异常 
	 */
	public boolean clearFeatures( String datasourceName, String datasetName ) throws DataException;

	/**
	 * 按照给定的要素ID从指定的数据集中获取指定列的要素
	 * @param datasourceName  数据源名称      
	 * @param datasetName     数据集名称   
	 * @param featureIDs      要素所对应的标识ID     
	 * @param fieldNames      查询要素的目标属性列名
	 * @return List<Feature>  查询到的要素对象   
	 * @throws DataException  数据服务异常   
	 */
	public List<Feature> getFeature( String datasourceName, String datasetName, int[] featureIDs, String[] fieldNames) throws DataException;

	/**
	 * 按照给定的边框查询数据集中指定列的要素
	 * @param datasourceName  数据源名称    
	 * @param datasetName     数据集名称     
	 * @param bounds          要素所对应的边界    
	 * @param fieldNames      查询要素的目标属性列名  
	 * @return List<Feature>  查询到的要素对象   
	 * @throws DataException  
	 */
	public List<Feature> getFeature( String datasourceName, String datasetName, Rectangle2D bounds, String[] fieldNames ) throws DataException;

	/**
	 * 按照给定的边框以及过滤条件查询数据集中指定列的要素
	 * @param datasourceName    数据源名称       
	 * @param datasetName       数据集名称    
	 * @param bounds            要素所对应的边界    
	 * @param filterExpression  查询的过滤表达式 
	 * @param fieldNames        查询要素的目标属性列名
	 * @return List<Feature>    查询到的要素对象
	 * @throws DataException 数据服务异常
	 */
	public List<Feature> getFeature( String datasourceName, String datasetName, Rectangle2D bounds, String filterExpression, String[] fieldNames ) throws DataException;

	/**
	 * 使用给定的几何对象，配合一定宽度的偏差，从指定的数据集中获取指定列的要素
	 * @param datasourceName 数据源名称       
	 * @param datasetName 数据集名称    
	 * @param geometry 用于要素查询的几何对象    
	 * @param margin 几何对象的外扩大小，用以更稳健地查询要素
	 * @param fieldNames 查询要素的目标属性列名
	 * @return List<Feature> 查询到的要素对象
	 * @throws DataException 数据服务异常
	 */
	public List<Feature> getFeature( String datasourceName, String datasetName, Geometry geometry, double margin, String[] fieldNames ) throws DataException;

	/**
	 * 使用给定的几何对象，配合一定宽度的偏差，从指定的数据集中按照过滤条件获取指定列的要素
	 * @param datasourceName 数据源名称  
	 * @param datasetName 数据集名称    
	 * @param geometry 用于要素查询的几何对象    
	 * @param margin 几何对象的外扩大小，用以更稳健地查询要素
	 * @param filterExpression 查询的过滤表达式  
	 * @param fieldNames 查询要素的目标属性列名
	 * @return List<Feature> 查询到的要素对象
	 * @throws DataException 数据服务异常  
	 */
	public List<Feature> getFeature( String datasourceName, String datasetName, Geometry geometry, double margin, String filterExpression, String[] fieldNames ) throws DataException;

	/**
	 * 从指定的数据集中获取指定列的要素
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称 
	 * @param geometry 用于要素查询的几何对象 
	 * @param queryMode 空间查询模式 
	 * @param fieldNames 查询要素的目标属性列名 
	 * @return List<Feature> 查询到的要素对象 
	 * @throws DataException 数据服务异常   
	 */
	public List<Feature> getFeature( String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode queryMode, String[] fieldNames ) throws DataException;

	/**
	 * 使用指定的几何对象，从指定的数据集中按照过滤条件获取指定列的要素
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称 
	 * @param geometry 用于要素查询的几何对象 
	 * @param queryMode 空间查询模式 
	 * @param filterExpression 查询的过滤表达式  
	 * @param fieldNames 查询要素的目标属性列名 
	 * @return List<Feature> 查询到的要素对象 
	 * @throws DataException 数据服务异常   
	 */
	public List<Feature> getFeature( String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode queryMode, String filterExpression, String[] fieldNames ) throws DataException;

	/**
	 * 根据查询参数进行要素获取。
	 * （该方法较好的兼容之前的统计、查询后统计、查询不同结果类型等的操作,下面会帮助你如何使用。）
	 * <p>
	 * <b>1 ) 如果要查询总数，则：</b>
	 * 1）设置 QueryParameter.resultFields=new String[] {} 属性为空数组
	 * 2）设置 QueryParameter.startRecordIndex=0
	 * 3）设置 QueryParameter.expectCount=-1
	 * <p>
	 * <b>2 ) 如果要查询所有要素，则：</b>
	 * 1）设置QueryParameter 参数为空
	 * 2）设置 QueryParameter.expectCount=-1 属性
	 * <p>
	 * <b>3 ) 如果要进行统计，则：</b>
	 * 1）设置QueryParameter.statisticsQueryParameters 相关属性。如果想分组统计，再设置该属性的 attributeFilter 属性。
	 * 2）如果是分组统计，则设置QueryParameter.groupFields=new String[] {}。
	 * <p>
	 * <b>4 ) 如果是查询后统计，则在上面第3条，继续：</b>
	 * 3）设置QueryParameter.queryMode、attributeFilter 属性，表示限定满足某些条件的要素进行统计。
	 * 
	 * @param datasourceName 数据源名称   
	 * @param queryParameter 查询参数    
	 * @return List<Feature> 查询到的要素对象   
	 * @throws DataException 数据服务异常
	 */
	public List<Feature> getFeature( String datasourceName, QueryParameter queryParameter ) throws DataException;

	/**
	 * 根据查询参数进行要素获取,限定最大要素个数，限制返回的地理坐标信息
	 * （该方法较好的兼容之前的统计、查询后统计、查询不同结果类型等的操作,下面会帮助你如何使用。）
	 * <p>
	 * <b>1 ) 如果要查询总数，则：</b>
	 * 1）设置 QueryParameter.resultFields=new String[] {} 属性为空数组
	 * 2）设置 QueryParameter.startRecordIndex=0
	 * 3）设置 QueryParameter.expectCount=-1
	 * <p>
	 * <b>2 ) 如果要查询所有要素，则：</b>
	 * 1）设置QueryParameter 参数为空
	 * 2）设置 QueryParameter.expectCount=-1 属性
	 * <p>
	 * <b>3 ) 如果要进行统计，则：</b>
	 * 1）设置QueryParameter.statisticsQueryParameters 相关属性。如果想分组统计，再设置该属性的 attributeFilter 属性。
	 * 2）如果是分组统计，则设置QueryParameter.groupFields=new String[] {}。
	 * <p>
	 * <b>4 ) 如果是查询后统计，则在上面第3条，继续：</b>
	 * 3）设置QueryParameter.queryMode、attributeFilter 属性，表示限定满足某些条件的要素进行统计。
	 * 
	 * @param datasourceName 数据源名称       
	 * @param queryParameter 查询参数        
	 * @param maxFeatures 限制返回的要素个数    
	 * @return List<Feature> 查询到的要素对象  
	 * @throws DataException 数据服务异常
	 */
	public List<Feature> getFeature( String datasourceName, QueryParameter queryParameter, int maxFeatures ) throws DataException;

	/**
	 * 根据查询参数进行要素获取。
	 * （该方法较好的兼容之前的统计、查询后统计、查询不同结果类型等的操作,下面会帮助你如何使用。）
	 * <p>
	 * <b>1 ) 如果要查询总数，则：</b>
	 * 1）设置 QueryParameter.resultFields=new String[] {} 属性为空数组
	 * 2）设置 QueryParameter.startRecordIndex=0
	 * 3）设置 QueryParameter.expectCount=-1
	 * <p>
	 * <b>2 ) 如果要查询所有要素，则：</b>
	 * 1）设置QueryParameter 参数为空
	 * 2）设置 QueryParameter.expectCount=-1 属性
	 * <p>
	 * <b>3 ) 如果要进行统计，则：</b>
	 * 1）设置QueryParameter.statisticsQueryParameters 相关属性。如果想分组统计，再设置该属性的 attributeFilter 属性。
	 * 2）如果是分组统计，则设置QueryParameter.groupFields=new String[] {}。
	 * <p>
	 * <b>4 ) 如果是查询后统计，则在上面第3条，继续：</b>
	 * 3）设置QueryParameter.queryMode、attributeFilter 属性，表示限定满足某些条件的要素进行统计。
	 * 
	 * @param getFeatureParameters 查询参数  
	 * @return GetFeatureResult 查询结果
	 * @throws DataException 数据服务异常  
	 */
	public GetFeatureResult getFeature( GetFeatureParameters getFeatureParameters ) throws DataException;

	/**
	 * 获取数据源信息的列表，管理相关接口
	 * @return List<DatasourceInfo> 数据源信息的列表       
	 * @throws DataException  数据服务异常
	 */
	public List<DatasourceInfo> getDatasourceInfos() throws DataException;

	/**
	 * 根据数据源名称获取数据源信息
	 * @param datasourceName 数据源名称 
	 * @return DatasourceInfo 数据源            
	 * @throws DataException 数据服务异常    
	 */
	public DatasourceInfo getDatasourceInfo( String datasourceName ) throws DataException;

	/**
	 * 根据对数据源信息的修改，更新数据源信息
	 * @param datasourceName    数据源名称
	 * @param datasourceInfo    更新的内容
	 * @throws DataException 数据服务异常
	 */
	public void updateDatasourceInfo( String datasourceName, DatasourceInfo datasourceInfo ) throws DataException;

	/**
	 * 根据数据源名称，获取该数据源下的数据集
	 * @param datasourceName 数据源名称
	 * @return List<DatasetInfo> 数据集列表      
	 * @throws DataException 数据服务异常         
	 */
	public List<DatasetInfo> getDatasetInfos( String datasourceName ) throws DataException;

	/**
	 * 根据数据源名称和数据集名称，获取该数据集的详细信息
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称 
	 * @return DatasetInfo 数据集信息  
	 * @throws DataException 数据服务异常                 
	 */
	public DatasetInfo getDatasetInfo( String datasourceName, String datasetName ) throws DataException;

	/**
	 * 更新数据集名称，状态，编码格式和坐标系信息等   
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param datasetInfo 数据集信息
	 * @throws DataException 数据服务异常  
	 */
	public void updateDatasetInfo( String datasourceName, String datasetName, DatasetInfo datasetInfo ) throws DataException;

	/**
	 * 根据数据源的名称和数据集的名称，获取该数据集下所有属性的定义表 
	 * @param datasourceName 数据源名称            
	 * @param datasetName 数据集名称            
	 * @return List<DomainInfo> 属性定义表的列表  
	 * @throws DataException 数据服务异常                 
	 */
	public List<DomainInfo> getDomainInfos( String datasourceName, String datasetName ) throws DataException;

	/**
	 * 根据数据源的名称和数据集的名称，获取该数据集下所有字段的信息（fieldInfo中记录了这个字段的各属性信息）
	 * @param datasourceName  数据源名称      
	 * @param datasetName     数据集名称    
	 * @return List<FieldInfo> 字段信息列表         
	 * @throws DataException  数据服务异常             
	 */
	public List<FieldInfo> getFieldInfos( String datasourceName, String datasetName ) throws DataException;

	/**
	 * 配合 getFieldInfos 使用，更新字段信息
	 * @param datasourceName 数据源名称 
	 * @param datasetName 数据集名称    
	 * @param fieldInfo 字段信息
	 * @throws DataException 数据服务异常          
	 */
	public void updateFieldInfos( String datasourceName, String datasetName, List<FieldInfo> fieldInfo ) throws DataException;

	/**
	 * 对指定下标的字段进行统计
	 * @param datasourceName    数据源名称
	 * @param datasetName  数据集名称     
	 * @param fieldIndex   字段的下标
	 * @param statisticMode  统计类型
	 * @return double 查询的统计值
	 * @throws DataException  数据服务异常               
	 */
	public double statistic( String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode ) throws DataException;

	/**
	 * 对指定名称的字段进行统计
	 * @param datasourceName 数据源名称
	 * @param datasetName 数据集名称
	 * @param fieldName 字段名称
	 * @param statisticMode 统计类型
	 * @return double 查询的统计值 
	 * @throws DataException 数据服务异常
	 */
	public double statistic( String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode ) throws DataException;
}
