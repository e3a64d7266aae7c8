package com.torrerio.services.components.commontypes;

/**
 * 矢量数据地图的样式类型
 */
public enum VectorStyleType {

	/**
	 * cartoCss类型
	 */
	cartoCSS,

	/**
	 * mapBoxGL类型
	 */
	MapBox_GL,

	/**
	 * WebMap3 类型
	 */
	WebMap3
}
