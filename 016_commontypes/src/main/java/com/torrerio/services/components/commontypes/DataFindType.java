package com.torrerio.services.components.commontypes;

/**
 * 数据查询类型
 *
 */
public enum DataFindType {
    /**
     * 通过SCI的路径查询
     */
	FINDBYPATH,
    /**
     * 通过GRI的路径查询
     */
	FINDBYINDEX,
    /**
     * 通过空间范围查询
     */
	FINDBYBOUNDS
}
