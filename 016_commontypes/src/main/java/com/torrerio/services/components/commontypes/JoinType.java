package com.torrerio.services.components.commontypes;

/**
 * 关联类型枚举值，定义了关联操作的类型，包含 INNERJOIN, LEFTJOIN。
 */
public enum JoinType {
	/** 返回左表与右表符合连接条件的记录，默认关联方式。*/
	INNERJOIN,

	/** 返回左表中的所有记录，右表仅返回符合条件的记录。*/
	LEFTJOIN
}
