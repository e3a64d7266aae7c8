package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.SourceType;

/**
 * Infers the SourceType of a data source from an untyped parameter array.
 */
public interface SourceTypeAnalyzer {
	/**
	 * 根据参数分析数据源类型
	 * @param params 参数列表
	 * @return 分析得到的数据源类型
	 */
	SourceType analyse(Object[] params);
}
