/*
 * Carries one page of records plus the total count; records starts as an empty set, not null.
 */
package com.torrerio.services.cert;

import java.util.Collection;
import java.util.Collections;

/**
 * 查询结果。即使没有查询到结果，也需要对内部变量进行初始化
 */
public class QueryResult<T> {

	/**
	 * 记录
	 */
	public Collection<T> records;

	/**
	 * 总记录数
	 */
	public int totalCount;

	{
		records = Collections.emptySet();
	}
}
