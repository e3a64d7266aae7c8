/*
 * Search filter for monitor alerts that adds node ids, read status, a disused toggle (false by
 * default) and a start and end time to the inherited search parameters.
 */
package com.torrerio.server.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

public class MonitorExceptionQueryParameter extends SearchParameter {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 查询节点条件
	 */
	public String[] nodeIds;
	
	/**
	 * 查询异常状态条件
	 */
	public MonitorExceptionInfo.MonitorExceptionStatus status;
	
	/**
	 * 是否查询已弃用
	 */
	public Boolean isSearchDisused = false;
	/**
	 * 开始时间
	 */
	public long startTime;
	/**
	 * 结束时间
	 */
	public long endTime;
}
