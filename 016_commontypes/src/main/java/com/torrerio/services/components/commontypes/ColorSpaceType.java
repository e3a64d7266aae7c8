package com.torrerio.services.components.commontypes;

/**
 * 渲染色彩模式
 */
public enum ColorSpaceType {
	/**
	 * 表示使用CMYK(Cyan Magenta Yellow Black)色彩模式进行渲染
	 */
	CMYK,
	/**
	 * 表示使用RGB(Red Green Blue)色彩模式进行渲染
	 */
	RGB;
}
