/*
 * Names the three ways areas and lengths are computed: planar, geodesic, or keeping the existing
 * spatial reference.
 */
package com.torrerio.services.agsrest.commontypes;

public enum ArcGISCalculationType {

	/**
	 * 空间参考的Planar(投影)面积和长度将用于不论空间参考如何进行长度和面积的计算。所得面积单位是平方地图单位，而所得长度单位为投影坐标系统的单位.
	 */
	planar,
	
	/**
	 * 测地面积和长度是单位依赖于椭球。这理想地适用于涵盖大部分互惠点（数据'的范围）区域.
	 */
	geodesic,
	
	/**
	 * 几何使用已有的空间参考。面积计算之前会进行坐标转换,即使在测地系统转换到笛卡尔坐标系统也不例外。这种情况下，面积单位为平方地图单位，而长度单位为地图单位.
	 */
	preserveShape;
}
