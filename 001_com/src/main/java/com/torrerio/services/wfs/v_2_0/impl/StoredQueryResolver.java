/*
 * Turns WFS 2.0 stored-query expressions into per-dataset feature-ID query parameters.
 * getFeatureQueryParameters requires a stored query with a non-blank ID and looks up its
 * description through StoredQueriesManager. Only the GetFeatureById query is handed to
 * buildIdQueryParameters, and any other expression yields an empty list. That method parses each
 * ID value as datasource.dataset.id, groups the numeric ids by dataset QName and emits one
 * FeatureQueryParameter per dataset. A DataException raised while building is rewrapped as an
 * OGCException with NoApplicableCode.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.WFSConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.AbstractQueryExpressionType;
import net.opengis.wfs.v_2_0.ParameterType;
import net.opengis.wfs.v_2_0.StoredQueryDescriptionType;
import net.opengis.wfs.v_2_0.StoredQueryType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * StroedQuery的解析类，这里主要是处理ID解析
 *
 */
public class StoredQueryResolver extends QueryResolverBase{
	/**
	 * Shared by all instances to look up localized error messages.
	 */
	private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

	public StoredQueryResolver(ComponentsWrapper componentsWrapper, WFSConfig wfsConfig) {
		super(componentsWrapper, wfsConfig);
	}

	@Override
	public List<FeatureQueryParameter> getFeatureQueryParameters(AbstractQueryExpressionType queryExpr)
			throws OGCException {
		// An expression of another query type is not an error here; it simply contributes no
		// parameters.
		if(!(queryExpr instanceof StoredQueryType)){
			return new ArrayList<>();
		}
		StoredQueryType storedQuery = (StoredQueryType) queryExpr;

		if (StringUtils.isBlank(storedQuery.getId())) {
			throw new OGCException(
					false,
					resourceManager.getMessage(WFSResource.STOREDQUERY_STOREDQUERYID_NULL),
					ExceptionCode.MissingParameterValue.name(),
					"STOREDQUERY_ID");
		}

		String storedQueryId = storedQuery.getId();
		StoredQueryDescriptionType storedQueryDescription = StoredQueriesManager.instance().describe(storedQueryId);

		// An ID that the manager cannot describe is reported as an invalid value rather than a
		// missing one.
		if (storedQueryDescription == null) {
			throw new OGCException(
					false,
					resourceManager.getMessage(WFSResource.STOREDQUERY_STOREDQUERYID_WRONG),
					ExceptionCode.InvalidParameterValue.name(),
					"STOREDQUERY_ID");
		}
		// 目前只处理简单的ID查询，即：urn:ogc:def:query:OGC-WFS::GetFeatureById
		if (storedQueryDescription.getId().equalsIgnoreCase("urn:ogc:def:query:OGC-WFS::GetFeatureById")) {
			try {
				return buildIdQueryParameters(storedQuery);
			} catch (DataException e) {
				throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), StringUtils.EMPTY, e);
			}
		}

		return new ArrayList<>();
	}

	private List<FeatureQueryParameter> buildIdQueryParameters(StoredQueryType storedQuery) throws DataException, OGCException {

		// A HashMap keyed by dataset QName, so the order of the returned parameters is not
		// defined.
		Map<QName, List<Integer>> queryMap = new HashMap<QName, List<Integer>>();
		for (ParameterType param : storedQuery.getParameter()) {
			// Parameters other than ID, matched ignoring case, are ignored.
			if (!param.getName().equalsIgnoreCase("ID")) {
				continue;
			}

			/* key由datsource.dataset.id组成 */
			for (java.lang.Object text : param.getContent()) {
				// For example, "src.roads.12" splits into src, roads and 12. A value with fewer or
				// more dots fails below with an empty message.
				String[] keys = text.toString().split("\\.");
				if (keys.length != 3) {
					throw new OGCException(
							false, "", ExceptionCode.OperationProcessingFailed.name(), "ID");
				}

				/* 顺序与要素ID的生成顺序相对应 */
				String dataset = keys[1];
				String datasource = keys[0];
				String id = keys[2];

				QName datasetQName = CommonUtil.getNamespace(datasource, dataset, this.wfsConfig.namespaceConfig);
				DatasetInfo datasetInfo = CommonUtil.getDatasetInfo(this.componentsWrapper, datasetQName);
				// 跳过不存在的数据集
				if (datasetInfo == null) {
					// An unknown dataset is dropped silently, so a request naming only unknown
					// datasets returns an empty list.
					continue;
				}

				// A non-numeric id such as "abc" becomes 0 instead of raising an error.
				int featureId = NumberUtils.toInt(id, 0);
				if (queryMap.get(datasetQName) == null) {
					queryMap.put(datasetQName, new ArrayList<Integer>());
				}
				// Duplicate ids are kept, so the same id can appear twice in the array.
				queryMap.get(datasetQName).add(featureId);
			}
		}

		List<FeatureQueryParameter> queryParameters = new ArrayList<FeatureQueryParameter>();
		for (Map.Entry<QName, List<Integer>> entry : queryMap.entrySet()) {
			QueryParameter parameter = new QueryParameter();
			// Unboxes the collected Integer list into the int array that QueryParameter carries.
			parameter.ids = ArrayUtils.toPrimitive(
					entry.getValue().toArray(
							new Integer[entry.getValue().size()]));
			parameter.name = entry.getKey().getLocalPart();

			FeatureQueryParameter featureQueryPara = new FeatureQueryParameter();
			featureQueryPara.queryParameter = parameter;
			featureQueryPara.datasetName = entry.getKey().getLocalPart();
			// The datasource name is read back from the prefix of the QName built by
			// CommonUtil.getNamespace.
			featureQueryPara.datasourceName = entry.getKey().getPrefix();

			queryParameters.add(featureQueryPara);
		}

		return queryParameters;
	}
}
