package com.torrerio.services.components.commontypes;

/**
 * <p>
 * FieldType 枚举类型，表示字段类型。
 * </p>
 */
public enum FieldType {
    /** 布尔型。 */
	BOOLEAN,
    /** 字节型。 */
	BYTE,
    /** 整型。 */
	INT16,
    /** 长整型。 */
    INT32,
    /** 单精度浮点型。 */
    SINGLE, 
    /** 双精度浮点型。 */
	DOUBLE,
    /** 日期时间型。 */
	DATETIME,
    /** 长二进制型。 */
	LONGBINARY,
    /** 字符型。 */
	TEXT,
	/** 双长整型。 */
	INT64,
	/** 宽字符型。 */
	WTEXT,
	/** 定长字符型。 */
	CHAR
}
