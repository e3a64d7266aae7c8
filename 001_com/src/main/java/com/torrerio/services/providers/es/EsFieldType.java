package com.torrerio.services.providers.es;

/**
 * Field data types mirror Elasticsearch mapping types; GEO_POINT and GEO_SHAPE hold geometry.
 */
public enum EsFieldType{
	// FieldType()常量，定义ElasticSearch中字段的数据类型
		// 字符串
		KEYWORD, 
		
		// 长整型
		LONG, 
		
		// 整型
		INTEGER, 
		
		// 文本
		TEXT, 
		
		// 短整型
		SHORT, 
		
		// 字节类型
		BYTE, 
		
		// 双精度浮点型
		DOUBLE, 
		
		// 单精度浮点型
		FLOAT, 
		
		// 半精度浮点型
		HALF_FLOAT, 
		
		// 标定类型
		SCALED_FLOAT, 
		
		// 日期类型
		DATE, 
		
		// 布尔型
		BOOLEAN, 
		
		// 二进制
		BINARY, 
		
		// 地理坐标点
		GEO_POINT,
		
		//地理形状
		GEO_SHAPE
}
