/*
 * Serializable keyword query settings: zero-based startRecord (0 by default) and expectCount for
 * paging, plus per-query parameters, a query option and a keywords string.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * KeywordsQueryParameterSet:关键字查询参数集合。
 */
public class KeywordsQueryParameterSet implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 查询结果记录起始索引（默认值 0），结果记录索引从 0 开始。指定从某个位置开始返回结果记录，以支持分页检索等功能。*/
	public int startRecord;

	/** 期望返回结果记录条数。*/
	public int expectCount;

	/** 组装查询关键字集合配置。*/
	public KeywordsQueryParameter[] queryParams;

	/** 查询选项。*/
	public QueryOption queryOption;

	/** 查询关键字。*/
	public String keywords;
}
