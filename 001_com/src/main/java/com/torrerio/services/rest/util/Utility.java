/*
 * Resolves REST path segments and URL parameters into data-source, dataset and feature names, and
 * runs multi-dataset feature queries, converting failures into HTTP errors. A Utility wraps one
 * ResourceBase, whose request and RestContext feed every lookup. Names are resolved in a fixed
 * order: the data source first, then the Data component that owns it, then the dataset within that
 * source. Data-source positions used in index-style URLs follow the order in which
 * getAllDatasourceInfos concatenates each component's list. getFeatureUriList builds mode-specific
 * query parameters per dataset and accumulates results through setResultContent.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.GetFeatureMode;
import com.torrerio.services.rest.commontypes.GetFeatureResultContent;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class Utility {
	// 常量
	private static final String geometryKey = "geometry";
	private static final String returnAllKey = "returnAll";
	private static final String namePrefix = "name/";
	private static final String indexPrefix = "index/";

	private static ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");
	private static LocLogger logger = LogUtil.getLocLogger(Utility.class, resourceManager);
	private ResourceBase resourceBase;

	/**
	 * The RestContext must already be set, because getDataComponents reads every component from
	 * it; a null resource fails with a NullPointerException before the check.
	 */
	public Utility(ResourceBase resource) {
		if (resource.getRestContext() == null) {
			throw new IllegalArgumentException(resourceManager
					.getMessage(DataRestResource.UTILITY_CREATE_RESTCONTEXT_NULL.name()));
		}
		this.resourceBase = resource;
	}

	/**
	 * 获取数据源名字
	 * 
	 * @param request
	 * @return
	 */
	public String getDatasourceName(Request request) {
		String datasourceName = "";
		try {
			// The raw, still-encoded path attribute is used so it can be located verbatim inside
			// the resource URL below.
			String param = (String) (request.getAttributes().get("datasourceName"));
			String url = request.getResourceRef().toString();
			// The prefix is the text between "/datasources/" and the first occurrence of the
			// parameter, e.g. ".../datasources/name/World.json" with param "World.json" gives
			// "name/".
			int startIndex = url.indexOf("/datasources/") + "/datasources/".length();

			// 截取前缀字符串
			String prefixString = "";
			int endIndex = -1;
			endIndex = url.substring(startIndex).indexOf(param);
			prefixString = url.substring(startIndex, startIndex + endIndex);

			// 截取后缀格式名,并判断是否为媒体格式
			datasourceName = Reference.decode(param);
			if (datasourceName.contains(".")) {
				int index = datasourceName.lastIndexOf('.');
				String suffix = datasourceName.substring(index + 1);
				List<MediaType> list = getSupportedMediaType();
				String mediaType = suffix.equalsIgnoreCase("html") ? "text/html" : "application/" + suffix;
				MediaType mt = null;
				boolean canParse = true;
				try {
					mt = new MediaType(mediaType);
				} catch (IllegalArgumentException e) {
					canParse = false;
				}
				if (canParse && list.contains(mt)) {
					datasourceName = datasourceName.substring(0, index);
				}
			}

			List<DatasourceInfo> datasource = this.getAllDatasourceInfos();

			if (prefixString.equals(namePrefix) || prefixString.equals(indexPrefix)) {
				if (prefixString.equals(namePrefix)) {
					return datasourceName;
				} else if (prefixString.equals(indexPrefix)) {
					// A non-numeric index throws NumberFormatException, which the outer catch
					// turns into a 404.
					int index = Integer.valueOf(datasourceName);
					if (index >= 0 && index < datasource.size()) {
						return datasource.get(index).name;
					} else {
						return "";
					}
				} else {
					return "";
				}
			}

			// 无前缀（"index/"和"name/"),原有方式处理，默认按数据集名称处理，找不到则按数组索引处理
			for (DatasourceInfo ds : datasource) {
				if (datasourceName.equals(ds.name)) {
					return datasourceName;
				}
			}

			// The pattern also matches an empty string, for which Integer.valueOf throws and the
			// request ends in a 404.
			if (datasourceName.matches("\\d*")) {
				int index = Integer.valueOf(datasourceName);
				if (index >= 0 && index < datasource.size()) {
					datasourceName = datasource.get(index).name;
				}
			}
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(DataRestResource.ERRORMESSAGE_IS.name(), e.getLocalizedMessage()), e);
		}

		return datasourceName;
	}

	/**
	 * 获取当前url中的featureId
	 * 
	 * @return
	 */
	public int getFeatureIdFromRequest() {
		// Parses the value after its extension is stripped, so "12.json" gives 12; non-numeric
		// text throws NumberFormatException to the caller.
		return Integer.valueOf(this.getURLParameter("featureId"));
	}

	/**
	 * 获取当前url中的name
	 * 
	 * @return
	 */
	public String getURLParameter(String name) {
		String value = null;
		// A missing attribute makes the trim throw NullPointerException. Everything from the last
		// dot on is removed, whatever the extension is.
		value = Reference.decode(((String) resourceBase.getRequest().getAttributes().get(name)).trim());
		if (value.indexOf('.') != -1) {
			value = value.substring(0, value.lastIndexOf('.'));
		}
		return value;
	}

	/**
	 * 返回当前restContext下的所有数据支持的媒体类型
	 * 
	 * @return
	 */
	public List<MediaType> getSupportedMediaType() {
		return resourceBase.getSupportedMediaTypes();
	}

	/**
	 * 获取所有数据源信息
	 * 
	 * @return
	 * @throws DataException
	 */
	public List<DatasourceInfo> getAllDatasourceInfos() throws DataException {
		// Positions in the returned list follow component order and then each component's own
		// order; index-based URLs depend on this order staying stable.
		List<Data> dataComponents = this.getDataComponents();
		// With no Data component at all the call fails with a 404 rather than returning an empty
		// list.
		if (dataComponents == null || dataComponents.size() == 0) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(DataRestResource.DATACOMPONENT_ERROR.name()));
		}

		List<DatasourceInfo> datasourceInfos = new ArrayList<DatasourceInfo>();
		for (Data data : dataComponents) {
			List<DatasourceInfo> tmpInfos = data.getDatasourceInfos();
			if (tmpInfos == null || tmpInfos.size() == 0) {
				continue;
			} else {
				datasourceInfos.addAll(tmpInfos);
			}
		}

		return datasourceInfos;
	}

	/**
	 * 获取当前数据集的名字
	 * 
	 * @param dataComponent
	 * @param request
	 * @return
	 */
	public String getDatasetName(Data dataComponent, Request request) {
		String datasourceName = getDatasourceName(request);
		String methodName = request.getMethod().toString();
		String param = (String) (request.getAttributes().get("datasetName"));
		String url = request.getResourceRef().toString();
		// 10 is the length of "/datasets/", so startIndex points just past that segment.
		int startIndex = url.indexOf("/datasets/") + 10;

		// 截取前缀字符串
		String prefixString = "";
		int endIndex = -1;
		endIndex = url.substring(startIndex).indexOf(param);
		prefixString = url.substring(startIndex, startIndex + endIndex);

		// The parameter is decoded twice, so a doubly encoded name such as "a%2520b" ends up as "a
		// b".
		String datasetName = Reference.decode(Reference.decode(param).trim());
		// Unlike the data-source name, any extension is stripped here without checking it against
		// supported media types.
		if (datasetName.indexOf('.') != -1) {
			datasetName = datasetName.substring(0, datasetName.lastIndexOf('.'));
		}

		try {
			List<DatasetInfo> datasets = dataComponent.getDatasetInfos(datasourceName);

			if (prefixString.equals(namePrefix) || prefixString.equals(indexPrefix)) {
				if (prefixString.equals(namePrefix)) {
					return datasetName;
				} else if (prefixString.equals(indexPrefix)) {
					int index = Integer.valueOf(datasetName);
					// For methods other than PUT the index is not range-checked; an out-of-range
					// value throws IndexOutOfBoundsException, which the catch below turns into a
					// 404.
					if (!"PUT".equals(methodName)) {
						return datasets.get(index).name;
					} else if (index >= 0 && index < datasets.size()) {
						return datasets.get(index).name;
					} else {
						throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager
								.getMessage(DataRestResource.DATASETRESOURCE_CREATE_DATASET_CREATE_FAIL.name()));
					}
				} else {
					return "";
				}
			}

			for (DatasetInfo dataset : datasets) {
				if (datasetName.equals(dataset.name)) {
					return datasetName;
				}
			}

			// A numeric name that matches no dataset is read as a position; when it is out of
			// range, PUT fails with a 404 and other methods get the digits back as the name.
			if (datasetName.matches("\\d*")) {
				int index = Integer.valueOf(datasetName);
				if (index >= 0 && index < datasets.size()) {
					datasetName = datasets.get(index).name;
				} else if ("PUT".equals(methodName)) {
					throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
							resourceManager.getMessage(DataRestResource.DATASETRESOURCE_CREATE_DATASET_CREATE_FAIL
									.name()));
				}
			}
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(DataRestResource.ERRORMESSAGE_IS.name(), e.getLocalizedMessage()), e);
		}

		return datasetName;
	}

	/**
	 * 获取数据组件
	 * 
	 * @return
	 */
	public List<Data> getDataComponents() {
		List<Data> dataComponents = new ArrayList<Data>();
		RestContext context = resourceBase.getRestContext();
		// A single component under "restDataComponent" takes priority; only when it is absent is
		// the "components" list scanned, and entries that are not Data are skipped.
		Data dataComponent = (Data) context.get("restDataComponent");
		if (dataComponent == null) {
			List tmpComponents = (List) context.get("components");
			if (tmpComponents != null) {
				for (Object obj : tmpComponents) {
					if (obj instanceof Data) {
						dataComponents.add((Data) obj);
					}
				}
			}

		} else {
			dataComponents.add(dataComponent);
		}
		return dataComponents;
	}

	/**
	 * 根据数据源名字,获取数据组件
	 * 
	 * @param datasourceName
	 * @return
	 * @throws DataException
	 */
	public Data getDataComponent(String datasourceName) throws DataException {
		// Null or empty names are rejected with a 404 before any component is queried.
		if (datasourceName == null || "".equals(datasourceName)) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(DataRestResource.UTILITY_GETDATACOMPONENT_DATASOURCENAME_NULL.name()));
		}

		List<Data> dataList = this.getDataComponents();
		// No configured components yields null instead of an exception, so callers must handle a
		// null result.
		if (dataList.size() == 0) {
			return null;
		} else {
			// The first component whose data-source list contains the name wins, so duplicate
			// names across components resolve to the earlier component.
			for (Data data : dataList) {
				List<DatasourceInfo> datasourceInfos = data.getDatasourceInfos();

				for (DatasourceInfo datasourceInfo : datasourceInfos) {
					if (datasourceInfo.name.equals(datasourceName)) {
						return data;
					}
				}
			}
		}
		throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
				resourceManager.getMessage(
						DataRestResource.UTILITY_GETDATACOMPONENT_DATARESOURCE_NOTEXIST.name(), datasourceName));
	}

	/**
	 * 验证数据集类型是否为矢量数据或者表格
	 * 
	 * @param type
	 * @return
	 */
	public boolean isVector(DatasetType type) {
		boolean isVector = false;
		// Tabular datasets count as vector here; any other type, or null, gives false.
		if (DatasetType.POINT.equals(type) || DatasetType.LINE.equals(type) || DatasetType.REGION.equals(type)
				|| DatasetType.TEXT.equals(type) || DatasetType.NETWORK.equals(type) || DatasetType.LINEM.equals(type)
				|| DatasetType.CAD.equals(type) || DatasetType.TABULAR.equals(type)) {
			isVector = true;
		}
		return isVector;
	}

	/**
	 * 设置returnAll的值
	 * 
	 * @param resourceBase
	 * @return
	 */
	public boolean returnAllContent(ResourceBase resourceBase) {
		// The parameter shadows the field, so the value is read from the resource passed in rather
		// than the wrapped one. Only "true" in any letter case enables returnAll.
		Map<String, String> params = resourceBase.getURLParameter();
		boolean returnAll = false;
		if (params != null && params.containsKey(returnAllKey)) {
			returnAll = Boolean.parseBoolean(params.get(returnAllKey));
		}
		return returnAll;
	}

	/**
	 * 获取要素Uri组元
	 * 
	 * @param getFeatureParas
	 *            getFeature请求参数
	 * @param returnFeatures
	 *            是否返回Features集合字符串
	 * @param urlParams
	 *            url上的可选参数：returnFeaturesOnly、fromIndex、toIndex
	 * @param mapResourceString
	 *            服务url
	 */
	public Object getFeatureUriList(Map getFeatureParas, boolean returnFeatures, Map<String, String> urlParams,
			String mapResourceString) {
		GetFeatureResultContent resultContent = new GetFeatureResultContent();
		resultContent.features = new ArrayList<Feature>();
		resultContent.featureCount = 0;
		resultContent.featureUriList = new ArrayList<String>();

		try {
			boolean returnFeaturesOnly = this.isReturnFeaturesOnly(urlParams);
			// Each entry is expected to be "datasource:dataset"; splitByColon splits at the first
			// colon only, so "World:a:b" gives "World" and "a:b".
			String[] datasets = (String[]) getFeatureParas.get("datasetNames");
			Object mode = getFeatureParas.get("getFeatureMode");
			GetFeatureMode getFeatureModeEnum = null;
			if (mode instanceof String) {
				// An unknown mode string makes valueOf throw IllegalArgumentException, which
				// becomes a 400 below.
				getFeatureModeEnum = GetFeatureMode.valueOf((String) mode);
			} else if (mode instanceof GetFeatureMode) {
				getFeatureModeEnum = (GetFeatureMode) mode;
			} else {
				throw new IllegalStateException();
			}

			QueryParameter queryParam = (QueryParameter) getFeatureParas.get("queryParameter");
			// 请求Feature时候会传入queryParameter，但是可能传入的QueryParameter中的Name、fields字段不属于当前请求的Feature数据集名称及fields
			// 因此这里重新覆盖掉了QueryParameter的相关字段，如果下次这里要重新获取之前QueryParameter的字段之前，需要将这部分内容删除
			if (queryParam == null) {
				queryParam = new QueryParameter();
			}

			// -1 is passed through unchanged as maxFeatures when the request sets no limit.
			int maxFeatures = -1;
			if (getFeatureParas.containsKey("maxFeatures")) {
				maxFeatures = (Integer) getFeatureParas.get("maxFeatures");
			}

			for (String name : datasets) {
				String[] datasetNamePair = this.splitByColon(name);
				String datasourceName = datasetNamePair[0];
				String datasetName = datasetNamePair[1];
				Data dataComponent = this.getDataComponent(datasourceName);
				List<Feature> returnFeature = null;

				// ID mode queries by explicit ids and skips the parameter-object path; the same id
				// array is applied to every listed dataset.
				if (getFeatureModeEnum.equals(GetFeatureMode.ID)) {
					int[] ids = (int[]) getFeatureParas.get("ids");
					returnFeature = dataComponent.getFeature(datasourceName, datasetName, ids, queryParam.fields);
					this.setResultContent(returnFeature, datasourceName, datasetName, mapResourceString,
							returnFeatures, resultContent, urlParams);
					if (null != returnFeature) {
						resultContent.totalCount += returnFeature.size();
					}
					continue;
				}

				GetFeatureParameters getFeatureParamsEx = null;
				if (getFeatureModeEnum.equals(GetFeatureMode.SQL)) {
					getFeatureParamsEx = new GetFeatureParameters.SQLParameters();
					GetFeatureParameters.SQLParameters paramsExtra = (GetFeatureParameters.SQLParameters) getFeatureParamsEx;
					paramsExtra.queryParam = queryParam;
					// The single queryParam object is shared across loop iterations, so its name
					// is overwritten with the current dataset each time before the query runs.
					queryParam.name = datasetName;
				} else if (getFeatureModeEnum.equals(GetFeatureMode.BOUNDS)) {
					Rectangle2D bounds = (Rectangle2D) getFeatureParas.get("bounds");

					getFeatureParamsEx = new GetFeatureParameters.BoundsParameters();
					GetFeatureParameters.BoundsParameters paramsExtra = (GetFeatureParameters.BoundsParameters) getFeatureParamsEx;
					paramsExtra.datasetName = datasetName;
					paramsExtra.bounds = bounds;
				} else if (getFeatureModeEnum.equals(GetFeatureMode.BOUNDS_ATTRIBUTEFILTER)) {
					getFeatureParamsEx = new GetFeatureParameters.BoundsParameters();
					GetFeatureParameters.BoundsParameters paramsExtra = (GetFeatureParameters.BoundsParameters) getFeatureParamsEx;
					paramsExtra.datasetName = datasetName;
					paramsExtra.attributeFilter = (String) getFeatureParas.get("attributeFilter");
					paramsExtra.bounds = (Rectangle2D) getFeatureParas.get("bounds");
				} else if (getFeatureModeEnum.equals(GetFeatureMode.BUFFER)) {
					getFeatureParamsEx = new GetFeatureParameters.BufferParameters();
					GetFeatureParameters.BufferParameters paramsExtra = (GetFeatureParameters.BufferParameters) getFeatureParamsEx;
					paramsExtra.datasetName = datasetName;
					paramsExtra.geometry = (Geometry) getFeatureParas.get("geometry");
					paramsExtra.bufferDistance = (Double) getFeatureParas.get("bufferDistance");
				} else if (getFeatureModeEnum.equals(GetFeatureMode.BUFFER_ATTRIBUTEFILTER)) {
					getFeatureParamsEx = new GetFeatureParameters.BufferParameters();
					GetFeatureParameters.BufferParameters paramsExtra = (GetFeatureParameters.BufferParameters) getFeatureParamsEx;
					paramsExtra.datasetName = datasetName;
					paramsExtra.geometry = (Geometry) getFeatureParas.get("geometry");
					paramsExtra.bufferDistance = (Double) getFeatureParas.get("bufferDistance");
					paramsExtra.attributeFilter = (String) getFeatureParas.get("attributeFilter");
				} else if (getFeatureModeEnum.equals(GetFeatureMode.SPATIAL)) {
					getFeatureParamsEx = new GetFeatureParameters.SpatialParameters();
					GetFeatureParameters.SpatialParameters paramsExtra = (GetFeatureParameters.SpatialParameters) getFeatureParamsEx;
					paramsExtra.datasetName = datasetName;
					paramsExtra.geometry = (Geometry) getFeatureParas.get("geometry");
					paramsExtra.spatialQueryMode = (SpatialQueryMode) getFeatureParas.get("spatialQueryMode");
				} else if (getFeatureModeEnum.equals(GetFeatureMode.SPATIAL_ATTRIBUTEFILTER)) {
					getFeatureParamsEx = new GetFeatureParameters.SpatialParameters();
					GetFeatureParameters.SpatialParameters paramsExtra = (GetFeatureParameters.SpatialParameters) getFeatureParamsEx;
					paramsExtra.datasetName = datasetName;
					paramsExtra.geometry = (Geometry) getFeatureParas.get("geometry");
					paramsExtra.spatialQueryMode = (SpatialQueryMode) getFeatureParas.get("spatialQueryMode");
					paramsExtra.attributeFilter = (String) getFeatureParas.get("attributeFilter");
				} else {
					throw new HttpException("the mode of getFeature " + getFeatureModeEnum + " does not be supported ");
				}
				// These common fields are set after the mode-specific branch because every branch
				// creates a fresh parameter object.
				getFeatureParamsEx.maxFeatures = maxFeatures;
				getFeatureParamsEx.datasourceName = datasourceName;
				getFeatureParamsEx.fields = queryParam.fields;
				GetFeatureResult featureResult = this.getDataComponent(datasourceName).getFeature(getFeatureParamsEx);
				if (featureResult != null) {
					this.setResultContent(featureResult.features, datasourceName, datasetName, mapResourceString,
							returnFeatures, resultContent, urlParams);
					// totalCount adds the back end's total, which can exceed the features actually
					// returned when maxFeatures or paging limits them.
					resultContent.totalCount += featureResult.totalCount;
				}

			}

			// With returnFeaturesOnly the bare feature list is returned and the counts and URIs
			// are dropped.
			return returnFeaturesOnly ? resultContent.features : resultContent;
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		} catch (DataException e) {
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
		}

	}

	/**
	 * 用于封装FeatureIndex相关信息类
	 */
	public static class FeatureIndexRelatedInfo {

		public String datasourceName;
		public String datasetName;
		public Data dataComponent;
		public Feature feature;
	}

	/**
	 * The "featureIndex" attribute has the form "source-dataset-feature", e.g. "0-2-5.json" is
	 * stripped to "0-2-5". Each step needs the previous result, so the calls must keep this order.
	 */
	public FeatureIndexRelatedInfo getFeatureIndexRelatedInfo() throws DataException {
		FeatureIndexRelatedInfo relatedInfo = new FeatureIndexRelatedInfo();
		String index = (String) resourceBase.getRequest().getAttributes().get("featureIndex");
		if (index.indexOf('.') != -1) {
			index = index.substring(0, index.lastIndexOf('.'));
		}

		relatedInfo.datasourceName = this.getDatasourceNameByIndex(index);
		relatedInfo.dataComponent = this.getDataComponent(relatedInfo.datasourceName);
		relatedInfo.datasetName = this.getDatasetNameByIndex(relatedInfo.dataComponent, index, relatedInfo.datasourceName);
		relatedInfo.feature = this.getFeatureByIndex(relatedInfo.dataComponent, index, relatedInfo.datasourceName, relatedInfo.datasetName);

		return relatedInfo;
	}

	/**
	 * 通过Index方式ID,获取对应的数据源名称
	 * 
	 * @param index
	 * @return
	 */
	private String getDatasourceNameByIndex(String index) {
		String datasetName = "";
		String[] indexParams = index.split("-");
		// A non-numeric first part throws NumberFormatException before the try and is not
		// converted to an HTTP error.
		int indexOfDatasource = Integer.parseInt(indexParams[0]);
		try {
			List<DatasourceInfo> allDatasourceInfos = this.getAllDatasourceInfos();
			// An index past the end throws a 404, but the catch below rewraps it as a 400.
			if (allDatasourceInfos.size() > 0 && allDatasourceInfos.size() > indexOfDatasource) {
				datasetName = allDatasourceInfos.get(indexOfDatasource).name;
			} else {
				throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
						resourceManager.getMessage(DataRestResource.FEATURERESOURCE_GETDATASOURCENAME_INDEXOFDATASET_ILLEGAL));
			}
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}

		return datasetName;
	}

	/**
	 * 通过Index方式ID,获取对应的数据集名称
	 * 
	 * @param dataComponent
	 * @param index
	 * @param datasourceName
	 * @return
	 */
	private String getDatasetNameByIndex(Data dataComponent, String index, String datasourceName) {
		String datasetName = "";
		String[] indexParams = index.split("-");
		// Fewer than two dash-separated parts throws ArrayIndexOutOfBoundsException outside the
		// try.
		int indexOfDataset = Integer.parseInt(indexParams[1]);
		try {
			List<DatasetInfo> datasets = dataComponent.getDatasetInfos(datasourceName);
			if (datasets.size() > 0 && datasets.size() > indexOfDataset) {
				datasetName = datasets.get(indexOfDataset).name;
			} else {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(DataRestResource.FEATURERESOURCE_GETDATASOURCENAME_INDEXOFDATASET_ILLEGAL));
			}
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}

		return datasetName;
	}

	/**
	 * 通过Index方式ID,获取对应的Feature
	 * 
	 * @param dataComponent
	 * @param index
	 * @param datasourceName
	 * @param datasetName
	 * @return
	 */
	private Feature getFeatureByIndex(Data dataComponent, String index, String datasourceName, String datasetName) {
		Feature feature = null;
		try {
			String[] indexParams = index.split("-");
			int indexOfFeature = Integer.parseInt(indexParams[2]);
			QueryParameter queryParam = new QueryParameter();
			queryParam.name = datasetName;
			// "1>0" matches every record, so the query walks the dataset in its natural order.
			queryParam.attributeFilter = "1>0";
			// Fetching indexOfFeature + 1 records and taking the last position picks the requested
			// one: index 5 asks for 6 features and returns element 5. When fewer come back the
			// result is null.
			List<Feature> features = dataComponent.getFeature(datasourceName, queryParam, indexOfFeature + 1);
			if (indexOfFeature < features.size() && features.size() > 0) {
				feature = features.get(indexOfFeature);
			}

		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}

		return feature;
	}

	/**
	 * 设置getFeatureResultContent内容
	 * 
	 * @param getFeatures
	 *            查询返回的要素集合
	 * @param datasourceName
	 * @param datasetName
	 * @param mapResourceString
	 *            服务描述符
	 * @param returnFeatures
	 *            是否返回要素集合
	 * @param resultContent
	 *            返回内容
	 * @param urlParams
	 *            指定索引fromIndex和toIndex值输出uri
	 */
	private void setResultContent(List<Feature> getFeatures, String datasourceName, String datasetName,
			String mapResourceString, boolean returnFeatures, GetFeatureResultContent resultContent,
			Map<String, String> urlParams) {
		// Without valid fromIndex and toIndex parameters the 0..19 defaults are computed but
		// unused, because isConvertToIndex stays false and every feature is emitted.
		int fromIndex = 0, toIndex = 19;
		boolean isConvertToIndex = false;
		if (null == getFeatures) {
			return;
		}
		if (null != urlParams && urlParams.size() > 0 && urlParams.containsKey("fromIndex")
				&& urlParams.containsKey("toIndex")) {
			try {
				fromIndex = Integer.parseInt(urlParams.get("fromIndex"));
				if (fromIndex < 0) {
					fromIndex = 0;
				}
				toIndex = Integer.parseInt(urlParams.get("toIndex"));
				// -1 means "to the end"; any other negative value falls back to 19.
				if (toIndex == -1) {
					toIndex = getFeatures.size();
				} else if (toIndex < 0) {
					toIndex = 19;
				}
				isConvertToIndex = true;
			} catch (Exception e) {
				logger.warn(resourceManager.getMessage(DataRestResource.UTILITY_SETRESULTCONTENT_PARSEPARAM_ERROR
						.name()));
			}

		}
		// Reversed bounds are swapped, so fromIndex 5 with toIndex 2 selects 2..5.
		if (fromIndex > toIndex) {
			int temp = fromIndex;
			fromIndex = toIndex;
			toIndex = temp;
		}
		int featuresCount = getFeatures.size();
		// Both bounds are clamped to the last position: with 3 features, 2..5 becomes 2..2. An
		// empty list gives -1..-1 and the loops below add nothing.
		toIndex = featuresCount > toIndex ? toIndex : featuresCount - 1;
		fromIndex = featuresCount > fromIndex ? fromIndex : featuresCount - 1;

		List<String> uriList = new ArrayList<String>();
		// Either full features or URIs are collected, never both; the URIs use the name-prefixed
		// path form so they resolve regardless of list order.
		if (returnFeatures) {
			if (!isConvertToIndex) {
				resultContent.features.addAll(getFeatures);
			} else {
				for (int i = 0; i < getFeatures.size(); i++) {
					if (i >= fromIndex && i <= toIndex) {
						resultContent.features.add(getFeatures.get(i));
					}
				}
			}

		} else {
			for (int i = 0; i < getFeatures.size(); i++) {
				if (!isConvertToIndex || (i >= fromIndex && i <= toIndex)) {
					uriList.add(mapResourceString + "/data/datasources/name/" + datasourceName
							+ "/datasets/name/" + datasetName + "/features" + "/" + getFeatures.get(i).getID());
				}
			}
			resultContent.featureUriList.addAll(uriList);
		}
		// featureCount adds the full size of the list, not the size of the selected slice.
		resultContent.featureCount += getFeatures.size();

	}

	private boolean isReturnFeaturesOnly(Map<String, String> urlParams) {
		// An absent key parses as false; a null map throws NullPointerException.
		return Boolean.parseBoolean(urlParams.get("returnFeaturesOnly"));
	}

	private String[] splitByColon(String name) {
		// At most two parts are produced; a name without a colon yields a single element.
		return StringUtils.split(name, ":", 2);
	}

}
