package com.torrerio.server.impl;

import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.RequestSearchParameter;

/**
 * 从存储介质中获取记录的接口
 */
public interface RequestPerformanceRecordReader {

	/**
	 * 获取记录
	 *
	 * @param parameter
	 *            查询参数
	 *
	 * @return 一页记录
	 */
	public Page<RequestPerformanceRecord> getRecords(RequestSearchParameter parameter);

}
