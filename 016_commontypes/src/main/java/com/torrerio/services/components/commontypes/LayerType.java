package com.torrerio.services.components.commontypes;

/**
 * @brief 图层类型的枚举类。
 */
public enum LayerType {
	/**
	 * SuperMap 图层
	 **/
	UGC,
	/**
	 * WMS 图层
	 **/
	WMS,
	/**
	 * WFS 图层
	 **/
	WFS,
	/**
	 * 自定义图层
	 **/
	CUSTOM,

	GEOTRELLISIMAGELAYER;
}
