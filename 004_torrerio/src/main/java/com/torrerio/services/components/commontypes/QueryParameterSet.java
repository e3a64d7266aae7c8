/*
 * Holds the settings of one query request: an array of QueryParameter items plus paging values, a
 * query option, a network geometry type, custom parameters and a coordinate system. The
 * no-argument constructor fills the defaults that the single-parameter constructor builds on. The
 * copy constructor deep-copies the parameter array, and standardize clamps the paging values to
 * zero. equals and hashCode cover the same nine fields, so equal instances hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 查询参数集。
 * <p>
 * QueryParameterSet 对象可用于查询 REST接口的用户参数设置 。
 * </p>
 * <p>
 * 当通过 REST 接口查询地图或图层时，可利用此类设置查询条件以及结果返回方式等。可通过此类指定查询过滤条件、返回结果个数、字段、查询结果类型、查询结果坐标参考系统等。
 * </p>
 * <p>
 * QueryParameterSet 的用户属性，控制着查询参数的结果条数、查询结果类型（属性还是几何等）、查询结果坐标系等。
 * </p>
 * 
 */
public class QueryParameterSet implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	
	public QueryParameter[]  queryParams;

	public int             startRecord;

	public int             expectCount             = -1;

	public GeometryType    networkType;

	public String          customParams;

	public QueryOption     queryOption;

	public int             resampleExpectCount     = -1;	//返回指定数量的dem栅格值
	
	public boolean         ignoreTotalCount		   = false;
	
	public PrjCoordSys     prjCoordSys;

	/**
	 * Sets LINE as the network type and ATTRIBUTEANDGEOMETRY as the query option; expectCount and
	 * resampleExpectCount keep -1 and startRecord keeps 0.
	 */
	public QueryParameterSet() {
		networkType = GeometryType.LINE;
		expectCount = -1;
		queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
	}

	public QueryParameterSet(QueryParameter queryParam){
		this();
		// Runs the defaults first, then wraps the argument in a one-element array; a null argument
		// still gives an array of length 1 holding null.
		this.queryParams = new QueryParameter[] { queryParam };
	}
	
	/**
	 * 复制构造函数。
	 * 
	 * @param queryParam 被复制的实例。不可为空。
	 */
	public QueryParameterSet(QueryParameterSet queryParam) {
		if (queryParam == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					QueryParameterSet.class.getName()));
		}
		// Each non-null QueryParameter goes through its own copy constructor, so the new set
		// shares no elements with the source; null slots stay null and the length is kept.
		if(queryParam.queryParams != null) {
			this.queryParams = new QueryParameter[queryParam.queryParams.length];
			for(int i = 0; i < queryParam.queryParams.length; i++) {
				if (queryParam.queryParams[i] != null) {
					this.queryParams[i] = new QueryParameter(queryParam.queryParams[i]);					
				}
			}
		}
		// This constructor does not call this(), so a null networkType or queryOption in the
		// source leaves the copy's field null instead of the LINE or ATTRIBUTEANDGEOMETRY default.
		if (queryParam.networkType != null) {
			this.networkType = queryParam.networkType;
		}
		if (queryParam.queryOption != null) {
			this.queryOption = queryParam.queryOption;
		}
		this.customParams = queryParam.customParams;
		this.startRecord = queryParam.startRecord;
		this.expectCount = queryParam.expectCount;
		this.resampleExpectCount = queryParam.resampleExpectCount;
		this.ignoreTotalCount = queryParam.ignoreTotalCount;
		this.prjCoordSys = queryParam.prjCoordSys;
	}

	/**
	 * 标准化。startRecord 和 expectCount 小于 1 时置为 0。
	 */
	public void standardize() {
		// Example: startRecord -3 becomes 0 and the default expectCount -1 becomes 0, while 5 and
		// 20 stay as they are.
		if (startRecord < 1) {
			startRecord = 0;
		}
		if (expectCount < 1) {
			expectCount = 0;
		}
	}
	
	@Override
	public int hashCode(){
		HashCodeBuilder hb = new HashCodeBuilder(87, 89).append(queryParams).append(startRecord)
				.append(expectCount).append(customParams).append(resampleExpectCount).append(ignoreTotalCount)
				.append(prjCoordSys);
		
		// Enums enter the hash by name() and are skipped when null, so the value does not depend
		// on enum identity hash codes and stays stable across JVM runs.
		if(networkType != null) {
			hb.append(networkType.name());
		}
		
		if(queryOption != null) {
			hb.append(queryOption.name());
		}
		
		return hb.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof QueryParameterSet)) {
			return false;
		}
		QueryParameterSet param = (QueryParameterSet) obj;
		return new EqualsBuilder()
				.append(queryParams, param.queryParams)
				.append(startRecord, param.startRecord)
				.append(expectCount, param.expectCount)
				.append(networkType, param.networkType)
				.append(customParams, param.customParams)
				.append(queryOption, param.queryOption)
				.append(resampleExpectCount, param.resampleExpectCount)
				.append(ignoreTotalCount, param.ignoreTotalCount)
				.append(prjCoordSys, param.prjCoordSys).isEquals();
	}
}
