package com.torrerio.services.components.commontypes;

/**
 * 沿线标注中文本的方向设置。
 */
public enum LabelLineDirection {	
	/** 沿线法向。*/
	ALONG_LINE_NORMAL,

	/** 左上至右下。*/
	LEFT_TOP_TO_RIGHT_BOTTOM,

	/** 右上至左下。*/
	RIGHT_TOP_TO_LEFT_BOTTOM,

	/** 左下至右上。*/
	LEFT_BOTTOM_TO_RIGHT_TOP,

	/** 右下至左上。*/
	RIGHT_BOTTOM_TO_LEFT_TOP,
}
