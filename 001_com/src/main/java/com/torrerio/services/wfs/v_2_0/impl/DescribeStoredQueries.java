/*
 * Answers DescribeStoredQueries from the descriptions held by the StoredQueriesManager singleton.
 * Requested ids are looked up one by one and unknown ids are dropped without error; an empty or
 * null id list returns every description. Each query expression of each returned description then
 * gets its return feature types set to all feature type names that an unfiltered
 * DescribeFeatureType yields.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesResponseType;
import net.opengis.wfs.v_2_0.DescribeStoredQueriesType;
import net.opengis.wfs.v_2_0.QueryExpressionTextType;
import net.opengis.wfs.v_2_0.StoredQueryDescriptionType;

public class DescribeStoredQueries {

	// --------------------------------------------------------------------------------
	// 内部变量申明
	// --------------------------------------------------------------------------------
	private DescribeStoredQueriesType request;
	private ComponentsWrapper components;

	// --------------------------------------------------------------------------------
	// 构造函数
	// --------------------------------------------------------------------------------
	public DescribeStoredQueries(DescribeStoredQueriesType request, ComponentsWrapper components) {
		this.request = request;
		this.components = components;
	}

	// --------------------------------------------------------------------------------
	// 接口实现方法
	// --------------------------------------------------------------------------------
	public DescribeStoredQueriesResponseType execute() throws OGCException {
		DescribeStoredQueriesResponseType result = new DescribeStoredQueriesResponseType();
		request.setHandle(request.getHandle());
		StoredQueriesManager storedQueriesManager = StoredQueriesManager.instance();
		// 筛选指定存储过程，没有筛选则返回所有已存储的过程
		List<StoredQueryDescriptionType> queries = new ArrayList<StoredQueryDescriptionType>();
		if (request.getStoredQueryId() != null && request.getStoredQueryId().size() > 0) {
			for (String queryId : request.getStoredQueryId()) {
				StoredQueryDescriptionType query = storedQueriesManager.describe(queryId);
				if (query != null) {
					queries.add(query);
				}
			}
		} else {
			queries.addAll(storedQueriesManager.describeAll());
		}

		// Computed once per request, and the same list is then given to every query expression.
		List<QName> fetureTypeNames = getFeatureTypeNames();
		// 已存储的查询的ReturnFeatureTypes，必须修改为真实的FeatureType，而不是空或者空的字符串
		for (StoredQueryDescriptionType queryDescription : queries) {
			for (QueryExpressionTextType queryExpressionText : queryDescription.getQueryExpressionText()) {
				queryExpressionText.setReturnFeatureTypes(fetureTypeNames);
			}
		}
		result.setStoredQueryDescription(queries);
		return result;
	}

	@SuppressWarnings("deprecation")
	private List<QName> getFeatureTypeNames() throws OGCException {
		// An empty request has no type names, so DescribeFeatureType returns every supported
		// dataset. Any OGCException it raises propagates to the caller of execute.
		DescribeFeatureTypeType tempDescribeFeatureTypeType = new DescribeFeatureTypeType();
		DescribeFeatureType tempDescribeFeatureType = new DescribeFeatureType(tempDescribeFeatureTypeType, this.components);
		FeatureType[] allFeatureType = tempDescribeFeatureType.execute();
		List<QName> QNameList = new ArrayList<QName>();
		for (FeatureType featuretype : allFeatureType) {
			QNameList.add(featuretype.name);
		}
		return QNameList;
	}
}
