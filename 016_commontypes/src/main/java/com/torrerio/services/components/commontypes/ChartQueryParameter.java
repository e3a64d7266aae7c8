/*
 * Serializable switches for querying points, lines and regions, plus an attribute filter and a
 * feature code. There is no validation, and the fields keep Java's default values.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class ChartQueryParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 是否查询点类型。
	 */
	public boolean isQueryPoint;

	/**
	 * 是否查询线类型。
	 */
	public boolean isQueryLine;

	/**
	 * 是否查询面。
	 */
	public boolean isQueryRegion;

	/**
	 * 属性查询过滤条件，与sql语句where部分语法一致。
	 */
	public String attributeFilter;

	/**
	 * 供海图附加信息的特征代码。
	 */
	public int chartFeatureInfoSpecCode;
}
