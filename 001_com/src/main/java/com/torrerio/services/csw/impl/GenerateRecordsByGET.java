/*
 * Turns the upper-case query-string parameters of a CSW 2.0.2 GET request into a GetRecordsType.
 * The constructor only stores the map, so init() must run before getParameter() returns anything
 * but null. init() copies the request id, result type and paging, and builds one query from the
 * type names and an optional CQL constraint. A GET request never yields a filter expression or an
 * echoed request object.
 */
package com.torrerio.services.csw.impl;

import com.torrerio.services.OGCException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import net.opengis.cat.csw.v_2_0_2.GetRecordsType;
import net.opengis.cat.csw.v_2_0_2.QueryConstraintType;
import net.opengis.cat.csw.v_2_0_2.QueryType;
import net.opengis.cat.csw.v_2_0_2.ResultType;

import org.apache.commons.lang3.StringUtils;

/**
 * GenerateRecords的get方法实现
 * 
 */
public class GenerateRecordsByGET extends AbstractGenerateRecords {
	// CSOFF
	private GetRecordsType request = null;
	// 请求参数
	private Map<String, String> parameters;

	// CSON

	public GenerateRecordsByGET(Map<String, String> paramMap) {
		this.parameters = paramMap;
	}

	/**
	 * get方式发布进行参数解析，变换
	 */
	@Override
	public void init() throws OGCException {
		this.request = new GetRecordsType();
		String requestID = parameters.get("REQUESTID"); // 请求id
		String resultType = parameters.get("RESULTTYPE");
		String startPosition = parameters.get("STARTPOSITION");
		String maxRecords = parameters.get("MAXRECORDS");
		String typeNames = parameters.get("TYPENAMES");
		String constraintLanguage = parameters.get("CONSTRAINTLANGUAGE");
		QueryConstraintType constraint = new QueryConstraintType();
		String constra = parameters.get("CONSTRAINT");
		// When CONSTRAINTLANGUAGE is "filter" in any case, no CQL text is set, so the query gets
		// no constraint; any other value, or none, treats CONSTRAINT as CQL.
		if ("filter".equalsIgnoreCase(constraintLanguage)) { // constraintLanguage==filter,现在只支持cql
		} else { // 默认是cql
			constraint.setCqlText(constra);
		}

		if (StringUtils.isNotBlank(requestID)) {
			request.setRequestId(requestID);
		}

		if (StringUtils.isNotBlank(resultType)) {
			ResultType resultTypeEnum = null;
			// 设置结果返回类型
			resultTypeEnum = ResultType.HITS;
			// The value is upper-cased before the lookup, so "hits" becomes HITS; a name matching
			// no ResultType constant makes Enum.valueOf throw IllegalArgumentException.
			resultTypeEnum = Enum.valueOf(ResultType.class, resultType.toUpperCase());
			request.setResultType(resultTypeEnum);
		}

		// 请求记录的条数
		if (StringUtils.isNotBlank(maxRecords)) {
			// Non-numeric text makes BigInteger throw NumberFormatException; a blank value falls
			// back to 10.
			request.setMaxRecords(new BigInteger(maxRecords));
		} else {
			request.setMaxRecords(BigInteger.valueOf(10));
		}

		// 默认准备开始，若有，则从指定的开始
		if (StringUtils.isNotBlank(startPosition)) {
			request.setStartPosition(new BigInteger(startPosition));
		}

		if (StringUtils.isBlank(typeNames)) {
			throw new OGCException("parameter typeNames is needed");
		}

		List<QName> list = new ArrayList<QName>();
		// The names are not trimmed, so "csw:Record,Record" gives two QNames in the CSW namespace
		// with exactly those local parts.
		for (String name : typeNames.split(",")) {
			list.add(new QName("http://www.opengis.net/cat/csw/2.0.2", name));
		}
		QueryType query = new QueryType();
		query.setTypeNames(list);
		// Blank CQL text, including the "filter" case above, leaves the query without a
		// constraint.
		if (StringUtils.isNotBlank(constraint.getCqlText())) {
			query.setConstraint(constraint);
		}
		JAXBElement<QueryType> q = new JAXBElement<QueryType>(new QName("http://www.opengis.net/cat/csw/2.0.2",
				"queryType"), QueryType.class, query);
		this.request.setAbstractQuery(q);
	}

	/**
	 * 获取请求参数
	 */
	@Override
	protected GetRecordsType getParameter() {
		return this.request;
	}

	/**
	 * 获取filter条件，get方式没有filter条件，所以返回null
	 */
	@Override
	protected String getFilterExpression() {
		return null;
	}

	@Override
	protected Object getEchoedRequestObject() {
		return null;
	}
}
