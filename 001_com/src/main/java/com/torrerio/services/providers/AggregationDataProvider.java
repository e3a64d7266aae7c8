/*
 * Presents several member data providers as one datasource whose datasets are addressed by
 * combined names of the form "dataset@datasource", for example "roads@world". Most dataset
 * operations split that name at its last '@' with getDatasetName and getDatasourceName. They then
 * ask getDataProvider for the first member that lists the datasource and contains the dataset, and
 * forward the call with the bare names. The datasourceName argument that callers pass is never
 * used to choose the member. Listing calls work the other way round: they gather every member's
 * datasets and rename them into the combined form under this provider's own name. The member list,
 * name and description come from the settings constructor or from setProviderContext. While the
 * member list is empty, every lookup throws IllegalArgumentException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetGridInfo;
import com.torrerio.services.components.commontypes.DatasetImageInfo;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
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
import com.torrerio.services.components.spi.DataProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.providers.resource.AggregationDataProviderResource;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class AggregationDataProvider implements DataProvider, ProviderContextAware {

	/**
	 * Reported as the name of the aggregation's only datasource and stamped as the dataSourceName
	 * of every dataset that getDatasetInfos lists; updateDatasourceInfo and setProviderContext can
	 * replace it.
	 */
	private String name;
	private String description;
	/**
	 * Members in lookup order: both lookup helpers return the first match, so this order decides
	 * which member serves a datasource name that several members list.
	 */
	private List<DataProvider> dataProviders = new ArrayList<DataProvider>();

	/**
	 * Message bundle shared by all instances; the exception texts and the localized logger below
	 * both read from it.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.AggregationDataProviderResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(AggregationDataProvider.class);

	// 默认构造函数供SPI机制使用
	public AggregationDataProvider() {
	}

	/**
	 * @param providerSetting
	 *            配置信息
	 * @param dataProviders
	 *            数据提供者列表
	 */
	public AggregationDataProvider(AggregationDataProviderSetting providerSetting, List<DataProvider> dataProviders) {
		this.name = providerSetting.getName();
		this.description = providerSetting.getDescription();
		// A null or empty list is rejected, so a provider built this way always has at least one
		// member; the entries are added to this object's own list, so later changes to the
		// caller's list do not change routing.
		if (null != dataProviders && dataProviders.size() > 0) {
			this.dataProviders.clear();
			this.dataProviders.addAll(dataProviders);
		} else {
			// dataproviders列表或dataprovider非法。
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.DATAPORVIDERS_NULL_OR_INVALID));
		}
	}

	/**
	 * 对某个对象进行非空判断，如果为空，则抛出参数非法异常IllegalArgumentException
	 * 
	 * @param argument
	 *            判空对象
	 * @param argumentName
	 *            判空对象字符串名
	 */
	private void assertNotNull(Object argument, String argumentName) {
		if (null == argument) {
			// %1为空，请检查。
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_ASSERTNOTNULL_ARGUMENT_NULL, argumentName));
		}
	}

	/**
	 * 检查聚合数据集名是否为“数据集名@数据源名”的格式
	 *
	 * @param aggDatasetName
	 */
	private void assertAggDatasetName(String aggDatasetName) {
		this.assertNotNull(aggDatasetName, "aggDatasetName");
		// Only checks that some '@' exists, so "roads@" and "@world" pass with an empty datasource
		// or dataset part; the actual split happens later, at the last '@'.
		int idx = aggDatasetName.indexOf('@');
		if (idx < 0) {
			// 格式错误。
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_AGGDATASETNAME_INVALID, aggDatasetName));
		}
		return;
	}

	/**
	 * 获取指定的的数据集所对应的dataprovider
	 * 
	 * @param datasourceName
	 * @param datasetName
	 * @return
	 */
	private DataProvider getDataProvider(String datasourceName, String datasetName) {
		// Walks the members in list order, gathers each one's datasource names and, on a name
		// match, asks that member whether it holds the dataset. So when two members share a
		// datasource name, the first one that really contains the dataset wins. Null members are
		// skipped. A miss is logged as a warning and returns null, and each caller decides whether
		// that means null, false or an exception.
		if (null != this.dataProviders && this.dataProviders.size() > 0) {
			List<DatasourceInfo> datasourcesList = new ArrayList<DatasourceInfo>();
			List<String> datasourcesName = new ArrayList<String>();
			for (int i = 0; i < dataProviders.size(); i++) {
				DataProvider dp = dataProviders.get(i);
				if (null != dp) {
					datasourcesList.clear();
					datasourcesList.addAll(dp.getDatasourceInfos());
					datasourcesName.clear();
					for (int j = 0; j < datasourcesList.size(); j++) {
						datasourcesName.add(datasourcesList.get(j).name);
					}
					for (String dsName : datasourcesName) {
						if (null != dsName && dsName.equals(datasourceName)) {
							// 该dataprovider存在
							if (dp.containsDataset(datasourceName, datasetName)) {
								return dp;
							}
						}
					}
				}
			}
			// dataprovider不存在
			logger.warn(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_GETDATAPROVIDER_NULL, datasourceName, datasetName);
			return null;

		} else {
			// dataproviders列表为空。
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.DATAPORVIDERS_NULL_OR_INVALID));
		}

	}

	/**
	 * 获取包含指定数据源的dataprovider
	 * 
	 * @param datasourceName
	 * @return
	 */
	private DataProvider getDataProviderByDatasource(String datasourceName) {
		// Same scan as getDataProvider, but it matches on the datasource name alone; createDataset
		// needs this because the dataset it is about to create does not exist in any member yet.
		if (null != this.dataProviders && this.dataProviders.size() > 0) {
			List<DatasourceInfo> datasourcesList = new ArrayList<DatasourceInfo>();
			List<String> datasourcesName = new ArrayList<String>();
			for (int i = 0; i < dataProviders.size(); i++) {
				DataProvider dp = dataProviders.get(i);
				if (null != dp) {
					datasourcesList.clear();
					datasourcesList.addAll(dp.getDatasourceInfos());
					datasourcesName.clear();
					for (int j = 0; j < datasourcesList.size(); j++) {
						datasourcesName.add(datasourcesList.get(j).name);
					}
					for (String dsName : datasourcesName) {
						if (null != dsName && dsName.equals(datasourceName)) {
							return dp;
						}
					}
				}
			}
			// dataprovider不存在
			logger.warn(resourceManager.getMessage("AggregationDataProvider.getDataProvider.null", datasourceName));
			return null;

		} else {
			// dataproviders列表为空。
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.DATAPORVIDERS_NULL_OR_INVALID));
		}

	}

	/**
	 * 添加要素到数据集中
	 */
	@Override
	public EditResult addFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
		String aggDatasetName = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, aggDatasetName);
		// Editing calls such as this one throw when no member holds the dataset, while read calls
		// return null or false.
		if (null == actualdp) {
			// 所添加的要素所在的数据集不存在。
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST));
		}
		EditResult ret = actualdp.addFeatures(aggDatasourceName, aggDatasetName, targetFeatures);

		return ret;
	}

	/**
	 * 清空数据集中的要素
	 */
	@Override
	public boolean clearFeatures(String datasourceName, String datasetName) {
		String name = getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// A dataset that no member holds yields false rather than an exception.
		DataProvider actualdp = getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return false;
		}

		return actualdp.clearFeatures(aggDatasourceName, name);
	}

	/**
	 * 判断数据集是否存在
	 */
	@Override
	public boolean containsDataset(String datasourceName, String datasetName) {
		String name = this.getDatasetName(datasetName);

		// True exactly when getDataProvider found a member, which already asked that member's
		// containsDataset with the bare names.
		DataProvider actualdp = this.getDataProvider(getDatasourceName(datasetName), name);
		if (null == actualdp) {
			return false;
		}
		return true;
	}

	/**
	 * 复制数据集
	 */
	@Override
	public boolean copyDataset(String srcDatasourceName, String srcDatasetName, String destDatasourceName, String destDatasetName) {
		String srcDatasetNameConverted = getDatasetName(srcDatasetName);
		String srcDatasourceNameConverted = getDatasourceName(srcDatasetName);
		// The destination is parsed from combined form too, but the call goes only to the member
		// that holds the source, together with the destination's bare datasource and dataset
		// names.
		String destDatasetNameConverted = getDatasetName(destDatasetName);
		String destDatasourceNameConverted = getDatasourceName(destDatasetName);

		DataProvider actualdp = this.getDataProvider(srcDatasourceNameConverted, srcDatasetNameConverted);
		if (null == actualdp) {
			return false;
		}
		return actualdp.copyDataset(srcDatasourceNameConverted, srcDatasetNameConverted, destDatasourceNameConverted, destDatasetNameConverted);
	}

	/**
	 * 创建数据集
	 */
	@Override
	public boolean createDataset(String datasourceName, DatasetInfo dataset) {

		// The new dataset's own name carries the combined form, e.g. "rivers@world" is created as
		// "rivers" in datasource "world" of the first member listing "world".
		String name = getDatasetName(dataset.name);
		String aggDatasourceName = getDatasourceName(dataset.name);

		DataProvider actualdp = this.getDataProviderByDatasource(aggDatasourceName);

		// 寻不到数据集所对应的dataprovider。
		if (null == actualdp) {
			return false;
		}

		// The info is copied before it is renamed, so the caller's DatasetInfo keeps its combined
		// name. Vector, image and grid infos use their copy constructors; any other kind uses
		// copy().
		DatasetInfo datasetclone = null;
		if (dataset instanceof DatasetVectorInfo) {
			DatasetVectorInfo di = (DatasetVectorInfo) dataset;
			datasetclone = new DatasetVectorInfo(di);
		} else if (dataset instanceof DatasetImageInfo) {
			DatasetImageInfo di = (DatasetImageInfo) dataset;
			datasetclone = new DatasetImageInfo(di);
		} else if (dataset instanceof DatasetGridInfo) {
			DatasetGridInfo di = (DatasetGridInfo) dataset;
			datasetclone = new DatasetGridInfo(di);
		} else {
			datasetclone = dataset.copy();
		}

		datasetclone.name = name;
		return actualdp.createDataset(aggDatasourceName, datasetclone);
	}

	/**
	 * 删除数据集
	 */
	@Override
	public boolean deleteDataset(String datasourceName, String datasetName) {
		String name = getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// Like clearFeatures, a missing dataset gives false.
		DataProvider actualdp = getDataProvider(aggDatasourceName, name);
		if (actualdp == null) {
			return false;
		}

		return actualdp.deleteDataset(aggDatasourceName, name);
	}

	/**
	 * 根据id删除数据集中的要素
	 */
	@Override
	public EditResult deleteFeatures(String datasourceName, String datasetName, int[] ids) {
		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// Throws when no member holds the dataset, like the other editing calls.
		DataProvider actualdp = getDataProvider(aggDatasourceName, name);
		if (actualdp == null) {
			// 所删除的要素所在数据集不存在
			throw new IllegalArgumentException(resourceManager.getMessage("AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST"));
		}
		return actualdp.deleteFeatures(aggDatasourceName, name, ids);
	}

	/**
	 * 获取数据集详细信息
	 */
	@Override
	public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
		String name = getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		DataProvider actualdp = getDataProvider(aggDatasourceName, name);
		
		if (actualdp == null) {
			return null;
		}
		// The member's info is copied before it is relabelled, so the member's own object keeps
		// its real names. For example, asking aggregation "agg" for "roads@world" returns an info
		// named "roads@world" in datasource "agg".
		DatasetInfo info = actualdp.getDatasetInfo(aggDatasourceName, name).copy();
		info.name = datasetName;
		info.dataSourceName = datasourceName;
		return info;
	}

	/**
	 * 从“数据集名@数据源名”中取出数据集名
	 */
	private String getDatasetName(String aggDatasetName) {
		this.assertNotNull(aggDatasetName, "aggDatasetName");
		this.assertAggDatasetName(aggDatasetName);

		// Splits at the last '@', so "a@b@world" gives dataset "a@b"; getDatasourceName splits at
		// the same position, so the two parts always fit together.
		int idx = aggDatasetName.lastIndexOf('@');
		return aggDatasetName.substring(0, idx);
	}

	/**
	 * 从“数据集名@数据源名”中取出数据源名
	 * 
	 * @param aggDatasetName
	 * @return
	 */
	private String getDatasourceName(String aggDatasetName) {
		this.assertNotNull(aggDatasetName, "aggDatasetName");
		this.assertAggDatasetName(aggDatasetName);

		int idx = aggDatasetName.lastIndexOf('@');
		// Everything after the last '@', e.g. "world" from "a@b@world".
		return aggDatasetName.substring(idx + 1, aggDatasetName.length());
	}

	@Override
	public List<DatasetInfo> getDatasetInfos(String datasourceName) {
		List<DatasetInfo> infos = new ArrayList<DatasetInfo>();
		List<DatasetInfo> DatasetInfoss = new ArrayList<DatasetInfo>();
		// Ignores the argument and collects the datasets of every datasource of every member, in
		// member order.
		for (int i = 0; i < this.dataProviders.size(); i++) {
			DataProvider dp = this.dataProviders.get(i);
			List<DatasourceInfo> dtsourceInfo = dp.getDatasourceInfos();
			for (int j = 0; j < dtsourceInfo.size(); j++) {
				List<DatasetInfo> datasetInfos = dp.getDatasetInfos(dtsourceInfo.get(j).name);
				DatasetInfoss.addAll(datasetInfos);
			}
		}
		// Each entry is copied and renamed to "dataset@datasource", with this provider's name as
		// its datasource; this is the naming that every other method parses back. The datasource
		// part comes from the info's own dataSourceName field, not from the datasource name that
		// was queried. Example: "roads" in "world" becomes "roads@world" under the aggregation's
		// name.
		for (int i = 0; i < DatasetInfoss.size(); i++) {
			DatasetInfo info = DatasetInfoss.get(i).copy();
			info.name = DatasetInfoss.get(i).name + "@" + DatasetInfoss.get(i).dataSourceName;
			info.dataSourceName = this.name;
			infos.add(info);
		}
		return infos;
	}

	/**
	 * Ignores the argument and builds a fresh info from the aggregation's own name and
	 * description.
	 */
	public DatasourceInfo getDatasourceInfo(String datasourceName) {
		DatasourceInfo dinfo = new DatasourceInfo();
		dinfo.name = this.name;
		dinfo.description = this.description;
		return dinfo;
	}

	/**
	 * getDatasourceInfos
	 * 
	 * @return List
	 */
	@Override
	public List<DatasourceInfo> getDatasourceInfos() {
		// Always a one-entry list that describes the aggregation itself; the members' datasources
		// are not exposed here.
		List<DatasourceInfo> list = new ArrayList<DatasourceInfo>();
		DatasourceInfo errordata = new DatasourceInfo();
		errordata.name = this.name;
		errordata.description = this.description;
		list.add(errordata);
		return list;
	}

	/**
	 * 通过id获取数据集中的要素
	 */
	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields) {

		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// Read calls give null when no member holds the dataset; ids and fields are passed on
		// unchanged.
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return null;
		}
		return actualdp.getFeature(aggDatasourceName, name, ids, fields);
	}

	public List<Feature> getFeature(String datasourceName, String datasetName, Rectangle2D bounds, String attributeFilter, String[] fields) {
		// Querying by bounds plus an attribute filter is not supported here and always throws.
		throw new UnsupportedOperationException("Unsupported.");
	}

	/**
	 * Geometry参数：直接传给各个dataprovider，由他们对自己数据源的是否存在该geo进行判断。
	 */
	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, double distance, String attributeFilter, String[] fields) {

		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// The geometry, distance and filter go to the member as given; only the dataset and
		// datasource names are translated.
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return null;
		}
		return actualdp.getFeature(aggDatasourceName, name, geometry, distance, attributeFilter, fields);
	}

	/**
	 * Geometry参数：直接传给各个dataprovider，由他们对自己数据源的是否存在该geo进行判断。
	 */
	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, Geometry geometry, SpatialQueryMode spatialQueryMode, String attributeFilter, String[] fields) {
		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// Same routing as the distance variant; the spatial query mode is passed through
		// unchanged.
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return null;
		}
		return actualdp.getFeature(aggDatasourceName, name, geometry, spatialQueryMode, attributeFilter, fields);
	}

	/**
	 * 通过query Parameter参数获取要素
	 */
	@Override
	public List<Feature> getFeature(String datasourceName, QueryParameter queryParam) {
		String aggDatasetName = queryParam.name;
		String name = this.getDatasetName(aggDatasetName);

		// 特殊处理 attributeFilter 中 name
		String filter = queryParam.attributeFilter;
		if (filter != null && filter.contains(aggDatasetName)) {
			queryParam.attributeFilter = filter.replace(aggDatasetName, name);
		}

		// The filter is rewritten before the lookup, so on a null return the parameter keeps the
		// rewritten filter but still carries the combined name.
		String aggDatasourceName = getDatasourceName(aggDatasetName);
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return null;
		}
		queryParam.name = name;
		return actualdp.getFeature(aggDatasourceName, queryParam);
	}

	@Override
	public List<Feature> getFeature(String datasourceName, QueryParameter queryParam, int maxFeatures) {
		// Same rewriting and routing as the overload above, with maxFeatures passed through to the
		// member.
		String aggDatasetName = queryParam.name;
		String name = this.getDatasetName(aggDatasetName);

		// 特殊处理 attributeFilter 中 name
		String filter = queryParam.attributeFilter;
		if (filter != null && filter.contains(aggDatasetName)) {
			queryParam.attributeFilter = filter.replace(aggDatasetName, name);
		}

		String aggDatasourceName = getDatasourceName(aggDatasetName);
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return null;
		}
		queryParam.name = name;
		return actualdp.getFeature(aggDatasourceName, queryParam, maxFeatures);
	}

	/**
	 * 将聚合数据集名转换为实际的数据源名与数据集名后，交给对应的dataprovider查询
	 */
	@Override
	public GetFeatureResult getFeature(GetFeatureParameters parameters) {
		// Also changes the passed parameters. The filter rewrite happens before the lookup, while
		// datasourceName and the dataset name are replaced only once a member is found.
		String aggDatasetName = parameters.datasetName();
		String name = this.getDatasetName(aggDatasetName);
		this.applyDatasetNameToFilter(parameters, aggDatasetName, name);

		String aggDatasourceName = getDatasourceName(aggDatasetName);
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return null;
		}
		parameters.datasourceName = aggDatasourceName;
		parameters.setDatasetName(name);
		return actualdp.getFeature(parameters);
	}

	/**
	 * 获取数据集字段信息
	 */
	@Override
	public List<FieldInfo> getFieldInfos(String datasourceName, String datasetName) {

		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// Returns null when no member holds the dataset; the field list comes straight from the
		// member.
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return null;
		}
		return actualdp.getFieldInfos(aggDatasourceName, name);
	}

	/**
	 * 数据集重命名
	 */
	@Override
	public boolean renameDataset(String datasourceName, String oldName, String newName) {
		// newName must contain '@' as well, or getDatasetName throws. Only its part before the
		// last '@' is used, so renaming "roads@world" to "streets@other" renames the dataset to
		// "streets" inside "world".
		String name = this.getDatasetName(oldName);
		String aggDatasourceName = getDatasourceName(oldName);

		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return false;
		}

		return actualdp.renameDataset(aggDatasourceName, name, this.getDatasetName(newName));
	}

	/**
	 * 数据集属性字段统计
	 */
	@Override
	public double statistic(String datasourceName, String datasetName, int fieldIndex, StatisticMode statisticMode) {

		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// Statistics throw when no member holds the dataset; the field index is the member's own
		// index.
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			// 所做统计的数据集不存在
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST));
		}
		return actualdp.statistic(aggDatasourceName, name, fieldIndex, statisticMode);
	}

	/**
	 * 数据集属性字段统计
	 * 
	 * @param datasourceName
	 * @param datasetName
	 * @param fieldName
	 * @param statisticMode
	 * @return
	 */
	@Override
	public double statistic(String datasourceName, String datasetName, String fieldName, StatisticMode statisticMode) {
		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// Same as the index overload, with the field identified by name.
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			// 所做统计的数据集不存在
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST));
		}

		return actualdp.statistic(aggDatasourceName, name, fieldName, statisticMode);
	}

	/**
	 * 修改数据集detailinfo
	 */
	@Override
	public void updateDatasetInfo(String datasourceName, String datasetName, DatasetInfo newDatasetInfo) {
		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);

		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);

		if (null == actualdp) {
			// 所修改的数据集不存在
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST));
		}

		// Copied so the caller's info keeps its names while the clone gets the member's real
		// dataset and datasource names.
		DatasetInfo datasetclone = null;

		if (newDatasetInfo instanceof DatasetVectorInfo) {
			DatasetVectorInfo di = (DatasetVectorInfo) newDatasetInfo;
			datasetclone = new DatasetVectorInfo(di);
		} else if (newDatasetInfo instanceof DatasetImageInfo) {
			DatasetImageInfo di = (DatasetImageInfo) newDatasetInfo;
			datasetclone = new DatasetImageInfo(di);
		} else if (newDatasetInfo instanceof DatasetGridInfo) {
			DatasetGridInfo di = (DatasetGridInfo) newDatasetInfo;
			datasetclone = new DatasetGridInfo(di);
		} else {
			datasetclone = newDatasetInfo.copy();
		}

		datasetclone.name = name;
		datasetclone.dataSourceName = aggDatasourceName;

		actualdp.updateDatasetInfo(aggDatasourceName, name, datasetclone);
	}

	/**
	 * Changes only the aggregation's own name and description; members are untouched. The new name
	 * then shows up in getDatasourceInfos and as the dataSourceName of every getDatasetInfos
	 * entry.
	 */
	public void updateDatasourceInfo(String datasourceName, DatasourceInfo newDatasourceInfo) {
		this.name = newDatasourceInfo.name;
		this.description = newDatasourceInfo.description;
	}

	/**
	 * 更新数据集中的要素
	 */
	@Override
	public EditResult updateFeatures(String datasourceName, String datasetName, List<Feature> targetFeatures) {
		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// Throws when no member holds the dataset.
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			// 所更新的要素所在的数据集不存在
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST));
		}
		EditResult ret = actualdp.updateFeatures(aggDatasourceName, name, targetFeatures);

		return ret;
	}

	@Override
	public void updateFieldInfos(String datasourceName, String datasetName, List<FieldInfo> newFieldInfos) {
		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// Throws when no member holds the dataset; the field list is passed through as given.
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			// 所更新的矢量数据集不存在
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST));
		}

		actualdp.updateFieldInfos(aggDatasourceName, name, newFieldInfos);
	}

	@Override
	public void setProviderContext(ProviderContext providerContext) {
        // In SOLE_EXTEND_MODULE start mode, configuration is refused before any settings are read.
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)){
            throw new IllegalArgumentException("The License of " + ProductTypeUtil.getProductType().name() + " is not found. Please makde sure the license is correctly configured");
        }
		// Missing settings throw; otherwise the name and description come from the settings.
		AggregationDataProviderSetting config = providerContext.getConfig(AggregationDataProviderSetting.class);
		if (null == config) {
			// AggregationProviderSetting配置信息为空
			throw new IllegalArgumentException(resourceManager.getMessage(AggregationDataProviderResource.AGGREGATIONDATAPROVIDER_SETPROVIDERCONTEXT_ARGUMENT_NULL));
		}
		this.name = config.getName();
		this.description = config.getDescription();
		if (this.dataProviders == null) {
			this.dataProviders = new ArrayList<DataProvider>();
		}
		// The member list is replaced wholesale by every DataProvider the context supplies, and
		// their order becomes the lookup order. If the context supplies none, later lookups throw.
		this.dataProviders.clear();
		this.dataProviders.addAll(providerContext.getProviders(DataProvider.class));

	}

	@Override
	public List<DomainInfo> getDomainInfos(String datasourceName, String datasetName) {
		// Throws when no member holds the dataset.
		String agrdatasourceName = this.getDatasourceName(datasetName);
		String agrdatasetName = this.getDatasetName(datasetName);
		DataProvider actualdp = this.getDataProvider(agrdatasourceName, agrdatasetName);
		if (null == actualdp) {
			throw new IllegalArgumentException(resourceManager.getMessage("AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST"));
		}

		return actualdp.getDomainInfos(agrdatasourceName, agrdatasetName);
	}

	/**
	 * 将查询参数attributeFilter中的聚合数据集名替换为实际的数据集名
	 */
	private void applyDatasetNameToFilter(GetFeatureParameters parameters, String aggDatasetName, String datasetName) {

		// The filter sits in queryParam for SQL requests and directly on the parameters for
		// bounds, buffer and spatial requests; any other type passes through with its filter
		// unchanged.
		if (GetFeatureParameters.Type.SQL.equals(parameters.type)) {
			GetFeatureParameters.SQLParameters par = (GetFeatureParameters.SQLParameters) parameters;
			par.queryParam.attributeFilter = replaceDatasetNameInFilter(par.queryParam.attributeFilter, aggDatasetName, datasetName);
		} else if (GetFeatureParameters.Type.BOUNDS.equals(parameters.type) && parameters instanceof GetFeatureParameters.BoundsParameters) {
			GetFeatureParameters.BoundsParameters par = (GetFeatureParameters.BoundsParameters) parameters;
			par.attributeFilter = replaceDatasetNameInFilter(par.attributeFilter, aggDatasetName, datasetName);
		} else if (GetFeatureParameters.Type.BUFFER.equals(parameters.type) && parameters instanceof GetFeatureParameters.BufferParameters) {
			GetFeatureParameters.BufferParameters par = (GetFeatureParameters.BufferParameters) parameters;
			par.attributeFilter = replaceDatasetNameInFilter(par.attributeFilter, aggDatasetName, datasetName);
		} else if (GetFeatureParameters.Type.SPATIAL.equals(parameters.type) && parameters instanceof GetFeatureParameters.SpatialParameters) {
			GetFeatureParameters.SpatialParameters par = (GetFeatureParameters.SpatialParameters) parameters;
			par.attributeFilter = replaceDatasetNameInFilter(par.attributeFilter, aggDatasetName, datasetName);
		}
	}

	// 空白的过滤条件返回null
	private String replaceDatasetNameInFilter(String attributeFilter, String aggDatasetName, String datasetName) {
		// A null, empty or whitespace-only filter reaches the member as null. Otherwise every
		// occurrence of the combined name is replaced as plain text.
		if (StringUtils.isBlank(attributeFilter)) {
			return null;
		} else {
			return attributeFilter.replace(aggDatasetName, datasetName);
		}
	}

	/**
	 * 根据查询参数删除要素
	 * 
	 * @param datasourceName
	 *            The data source name of the data provider.
	 * @param parameter
	 *            The query parameter.
	 * @return The edit result of triggering operation.
	 */
	@Override
	public EditResult deleteFeatures(String datasourceName, QueryParameter parameter) {
		// Unlike the query overloads, this leaves attributeFilter alone. Only the caller's
		// parameter name is changed to the bare name, and only after a member is found.
		String aggDatasetName = parameter.name;
		String name = this.getDatasetName(aggDatasetName);
		String aggDatasourceName = this.getDatasourceName(aggDatasetName);
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (actualdp == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("AGGREGATIONDATAPROVIDER_ACTUALDATAPROVIDER_NOTEXIST"));
		}
		parameter.name = name;
		return actualdp.deleteFeatures(aggDatasourceName, parameter);
	}

	public List<String> getDatasetNames(String datasourceName) {
		List<String> datasetNames = new ArrayList<String>();
		// The returned names are in combined "dataset@datasource" form, taken from
		// getDatasetInfos.
		List<DatasetInfo> infos = this.getDatasetInfos(datasourceName);
		for (int i = 0; i < infos.size(); i++) {
			datasetNames.add(infos.get(i).name);
		}
		return datasetNames;
	}

	@Override
	public List<Feature> getFeature(String datasourceName, String datasetName, int[] ids, String[] fields, int fromIndex, int toIndex) {
		String name = this.getDatasetName(datasetName);
		String aggDatasourceName = getDatasourceName(datasetName);
		// The range bounds are passed to the member unchanged.
		DataProvider actualdp = this.getDataProvider(aggDatasourceName, name);
		if (null == actualdp) {
			return null;
		}
		return actualdp.getFeature(aggDatasourceName, name, ids, fields, fromIndex, toIndex);
	}

}
