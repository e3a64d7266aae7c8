package com.torrerio.services.components.commontypes;

/**
 * 矩阵标签中的矩阵元素框类型。
 */
public enum LabelMatrixCellType {

	/** 图片。*/
	IMAGE,

	/** 符号。*/
	SYMBOL,

	/** 专题。*/
	THEME
}
