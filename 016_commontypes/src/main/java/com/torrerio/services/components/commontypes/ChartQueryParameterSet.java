/*
 * Groups several chart query parameters with paging values, a starting record and a page size. It
 * holds data only.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class ChartQueryParameterSet implements Serializable {

    private static final long serialVersionUID = 1L;

	/**
	 * 海图要素查询参数对象。
	 */
	public ChartQueryParameter[] chartQueryParams;

	/**
	 * 返回查询结果集中的起始位置。
	 */
	public int startRecord;

	/**
	 * 返回结果集中每页的记录数。
	 */
	public int expectCount;
}
