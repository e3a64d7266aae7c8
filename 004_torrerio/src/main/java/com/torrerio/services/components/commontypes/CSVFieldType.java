package com.torrerio.services.components.commontypes;

/**
 * CSV项目类型
 */
public enum CSVFieldType {
	
	/**
	 * <p>
	 * BOOLEAN:true/false字段，值只可能是true和false
	 * BYTE:单字节字段，8位无符号整数，取值范围0～255 
	 * INT16:有符号短整型。16位长，取值范围-32768~32767
	 * INT32:有符号长整型。32位长
	 * INT64:有符号长整型。64位长
	 * SINGLE:单精度浮点字段。用4个字节进行存储
	 * DOUBLE:双精度浮点字段。用8个字节进行存储
	 * DATETIME:日期时间型字段
	 * LONGBINARY:长二进制字段，为OLE对象或其他二进制块大对象
	 * TEXT:窄字符长文本字段
	 * WTEXT:宽字符长文本字段
	 * CHAR:窄字符串字段
	 */
	BOOLEAN,
	BYTE,
	INT16,
	INT32,
	INT64,
	SINGLE,
	DOUBLE,
	DATETIME,
	LONGBINARY,
	TEXT,
	WTEXT,
	CHAR
}
