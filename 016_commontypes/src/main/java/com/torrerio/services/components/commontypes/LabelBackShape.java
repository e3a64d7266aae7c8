package com.torrerio.services.components.commontypes;

/**
 * 标签背景样式。
 */
public enum LabelBackShape {
	/** 不画背景框。*/
	NONE,

	/** 矩形。*/
	RECT,

	/** 圆角矩形。*/
	ROUNDRECT,

	/** 椭圆。*/
	ELLIPSE,

	/** 菱形。*/
	DIAMOND,

	/** 三角形。*/
	TRIANGLE,

	/** 标注样式。*/
	MARKER
}
