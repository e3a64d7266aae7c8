/*
 * Converts between chart library types and service common types. The static initializer converts
 * every dictionary feature spec once at class load into a shared list. getDatasetGroups collects
 * distinct chart dataset groups from named map layers. toUGOChartQueryParameters turns service
 * query parameters into library ones, and fromUGOChartQueryResults converts library results back
 * with per-recordset paging.
 */
package com.torrerio.services.providers.util;

import com.torrerio.chart.AttributeSpec;
import com.torrerio.chart.ChartQueryParameter;
import com.torrerio.chart.ChartQueryResult;
import com.torrerio.chart.DictionaryManagerChart;
import com.torrerio.chart.FeatureInfoSpec;
import com.torrerio.data.DatasetGroup;
import com.torrerio.data.Recordset;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerChart;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.ChartAttributeSpec;
import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.providers.QueryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 图表工具类
 */
public final class ChartUtil {

	/**
	 * Filled once in the static block; getChartFeatureInfoSpecs returns this same list, not a
	 * copy, so changes by callers are seen by all.
	 */
	private static List<ChartFeatureInfoSpec> chartFeatureInfoSpecs = null;

	/**
	 * 静态初始化块，初始化可用的图表信息配置
	 */
	static {

		// Runs at class load; an exception thrown here surfaces as ExceptionInInitializerError and
		// leaves the class unusable.
		chartFeatureInfoSpecs = new ArrayList<ChartFeatureInfoSpec>();
		FeatureInfoSpec[] featureInfoSpecs = DictionaryManagerChart.getFeatureInfoSpecs();
		for (FeatureInfoSpec featureInfoSpec : featureInfoSpecs) {
			ChartFeatureInfoSpec charFeatureInfoSpec = toChartFeatureInfoSpec(featureInfoSpec);
			chartFeatureInfoSpecs.add(charFeatureInfoSpec);
		}

	}

	/**
	 * 根据指定的图层名从图层集合中获得对应图层集合中的图表数据集
	 * 
	 * @param map
	 *            地图
	 * @return 相应图层的数据集
	 */

	public static DatasetGroup[] getDatasetGroups(Map map, String[] layerNames) {

		// Unknown names and non-chart layers are skipped. Groups already collected (by equals) are
		// not added again, so first-appearance order is kept, and the result is empty when nothing
		// matches. layerNames must be non-null.
		DatasetGroup datasetGroup = null;

		List<DatasetGroup> datasetGroups = new ArrayList<>();

		Layers layers = map.getLayers();

		for (int i = 0; i < layerNames.length; i++) {

			Layer layer = layers.get(layerNames[i]);

			if (layer != null && layer instanceof LayerChart) {
				datasetGroup = ((LayerChart) layer).getDatasetGroup();
				if (!datasetGroups.contains(datasetGroup)) {
					datasetGroups.add(datasetGroup);
				}
			}
		}

		// Sized exactly to the list so toArray fills this array rather than allocating a new one.
		DatasetGroup[] m_DatasetGroups = new DatasetGroup[datasetGroups.size()];

		datasetGroups.toArray(m_DatasetGroups);
		return m_DatasetGroups;
	}

	/**
	 * 将Chart提供的查询结果转换为统一服务总线接口定义的结果
	 * 
	 * @param queryResults
	 * @param startRecord
	 * @param expectCount
	 * @return
	 */
	public static QueryResult fromUGOChartQueryResults(ChartQueryResult[] queryResults, int startRecord, int expectCount) {
		// totalCount sums the record count of every recordset, including skipped ones. startRecord
		// applies within each recordset separately. For counts 5 and 20 with startRecord 10,
		// totalCount is 25, only the second recordset is returned, and currentCount adds the
		// features actually read.
		QueryResult queryResult = new QueryResult();
		List<com.torrerio.services.components.commontypes.Recordset> recordsets = new ArrayList<com.torrerio.services.components.commontypes.Recordset>();
		int totalCount = 0;
		int currentCount = 0;
		for (int i = 0; i < queryResults.length; i++) {
			Recordset[] tempRecordsets = queryResults[i].getRecordsets();
			for (int j = 0; j < tempRecordsets.length; j++) {
				totalCount += tempRecordsets[j].getRecordCount();
				// Recordsets with no record at index startRecord are skipped entirely rather than
				// returned empty.
				if (startRecord <= tempRecordsets[j].getRecordCount() - 1) {
					// Positions the cursor at startRecord before QueryHelper reads up to
					// expectCount records.
					tempRecordsets[j].moveTo(startRecord);
					com.torrerio.services.components.commontypes.Recordset recordset = QueryHelper.getRecordset(tempRecordsets[j], startRecord, expectCount);
					recordsets.add(recordset);
					currentCount += recordset.features.length;
				}
			}
		}
		com.torrerio.services.components.commontypes.Recordset[] temp = new com.torrerio.services.components.commontypes.Recordset[recordsets.size()];
		recordsets.toArray(temp);
		queryResult.recordsets = temp;
		queryResult.totalCount = totalCount;
		queryResult.currentCount = currentCount;
		return queryResult;
	}

	/**
	 * 将统一服务总线接口提供的查询条件转换为UGO所提供的查询条件
	 * 
	 * @param queryParameters
	 *            统一服务总线接口提供的查询条件
	 * @return UGO所提供的查询条件
	 */
	public static ChartQueryParameter[] toUGOChartQueryParameters(
			com.torrerio.services.components.commontypes.ChartQueryParameter[] queryParameters) {

		List<ChartQueryParameter> chartQueryParamters = new ArrayList<ChartQueryParameter>();
		// Null entries are dropped, so the result can be shorter than the input and its indices do
		// not line up with it.
		for (int i = 0; i < queryParameters.length; i++) {
			if (null != queryParameters[i]) {
				chartQueryParamters.add(toChartQueryParameter(queryParameters[i]));
			}
		}
		ChartQueryParameter[] results = new ChartQueryParameter[chartQueryParamters.size()];
		return chartQueryParamters.toArray(results);
	}

	/**
	 * 图表查询条件转换：从服务总线提供的到UGO提供的
	 */
	private static ChartQueryParameter
			toChartQueryParameter(com.torrerio.services.components.commontypes.ChartQueryParameter queryParam) {
		ChartQueryParameter chartQueryParam = new ChartQueryParameter();
		chartQueryParam.setAttributeFilter(queryParam.attributeFilter);
		chartQueryParam.setQueryLine(queryParam.isQueryLine);
		chartQueryParam.setQueryPoint(queryParam.isQueryPoint);
		chartQueryParam.setQueryRegion(queryParam.isQueryRegion);

		// The feature spec is looked up by its code in the chart dictionary, the same source the
		// static list is built from.
		FeatureInfoSpec featureInfoSpec = DictionaryManagerChart.getFeatureInfoSpec(queryParam.chartFeatureInfoSpecCode);
		chartQueryParam.setFeatureInfo(featureInfoSpec);
		return chartQueryParam;
	}

	/**
	 * 获得适用于服务总线的图表信息配置
	 * 
	 * @return
	 */
	public static List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs() {
		return chartFeatureInfoSpecs;
	}

	/**
	 * 将UGO的图表信息配置转换为服务总线的图表信息配置
	 * 
	 * @param featureInfoSpec
	 *            * UGO的图表信息配置
	 * @return 服务总线的图表信息配置
	 */
	private static ChartFeatureInfoSpec toChartFeatureInfoSpec(FeatureInfoSpec featureInfoSpec) {

		// Copies the scalar fields and builds a fresh attribute list, one converted entry per
		// library attribute.
		ChartFeatureInfoSpec charFeatureInfoSpec = new ChartFeatureInfoSpec();
		charFeatureInfoSpec.name = featureInfoSpec.getName();
		charFeatureInfoSpec.acronym = featureInfoSpec.getAcronym();
		charFeatureInfoSpec.localName = featureInfoSpec.getLocalName();
		charFeatureInfoSpec.code = featureInfoSpec.getCode();
		charFeatureInfoSpec.primitive = featureInfoSpec.getPrimitive();

		charFeatureInfoSpec.attributeFields = new ArrayList<ChartAttributeSpec>();

		AttributeSpec[] attributes = featureInfoSpec.getAttributeFields();
		for (AttributeSpec attributeSpec : attributes) {
			ChartAttributeSpec chartAttributeSpec = toChartAttributeSpec(attributeSpec);
			charFeatureInfoSpec.attributeFields.add(chartAttributeSpec);
		}
		return charFeatureInfoSpec;
	}

	/**
	 * 将UGO的图表属性配置转换为服务总线的图表属性配置
	 * 
	 * @param attributeSpec
	 *            图表属性配置(UGO)
	 * @return 服务总线的图表属性配置
	 */
	private static ChartAttributeSpec toChartAttributeSpec(AttributeSpec attributeSpec) {
		ChartAttributeSpec chartAttributeSpec = new ChartAttributeSpec();
		// Only the code and the required flag are carried over.
		chartAttributeSpec.code = attributeSpec.getCode();
		chartAttributeSpec.required = attributeSpec.getRequired();
		return chartAttributeSpec;
	}

}
