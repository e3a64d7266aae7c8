package com.torrerio.services.components.commontypes;

/**
 * @brief 地图颜色模式。
 */
public enum MapColorMode {
	/**
	 * 黑白反转
	 */
	BLACK_WHITE_REVERSE,
	/**
	 * 黑白
	 */
	BLACKWHITE,
	/**
	 * 默认
	 */
	DEFAULT,
	/**
	 * 灰色
	 */
	GRAY,
	/**
	 * 只有黑白反转
	 */
	ONLY_BLACK_WHITE_REVERSE,
}
