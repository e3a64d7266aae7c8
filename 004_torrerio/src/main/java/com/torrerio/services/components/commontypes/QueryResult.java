/*
 * Carries the outcome of a query: a total count, the returned recordsets, a count of the features
 * in those recordsets and an optional custom response string. The default constructor starts with
 * an empty recordset array rather than null, and the copy constructor copies the scalar fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 查询结果。
 *
 */
public class QueryResult implements Serializable {

	private static final long serialVersionUID = 9144341765992006935L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 查询结果包含的要素总数
	 */
	public int                  totalCount;

	/**
	 * 查询到的RecordSets结果集的列表
	 */
	public Recordset[]          recordsets;

	/**
	 * 自定义的响应内容
	 */
	public String               customResponse;
	
	/**
	 * 本次查询返回的要素个数(仅仅针对recordsets中的要素)
	 */
	public int                  currentCount;

	public QueryResult() {
		recordsets = new Recordset[0];
	}

	public QueryResult(QueryResult queryResult) {
		if (queryResult == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					QueryResult.class.getName()));
		}
		
		totalCount = queryResult.totalCount;
		customResponse = queryResult.customResponse;
		currentCount = queryResult.currentCount;
		// The recordsets array is assigned by reference, so the copy and the source share one
		// array and its Recordset elements.
		recordsets = queryResult.recordsets;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(91, 93).append(totalCount).append(recordsets)
				.append(customResponse).append(currentCount).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof QueryResult)) {
			return false;
		}

		QueryResult result = (QueryResult) obj;
		// recordsets is compared element by element through EqualsBuilder, so two results holding
		// distinct but equal arrays are equal.
		return new EqualsBuilder().append(totalCount, result.totalCount)
				.append(recordsets, result.recordsets)
				.append(customResponse, result.customResponse)
				.append(currentCount, result.currentCount).isEquals();
	}

}
