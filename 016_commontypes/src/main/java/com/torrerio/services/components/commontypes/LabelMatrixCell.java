/*
 * Abstract serializable base of matrix label cells. The protected constructor leaves type null,
 * and LabelImageCell's constructor sets it to IMAGE.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 矩阵标签中的矩阵元素框。
 */
public abstract class LabelMatrixCell implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 矩阵标签中的矩阵元素框类型。*/
	public LabelMatrixCellType type;

	/**
	 * 构造函数。
	 */
	protected LabelMatrixCell() {
	}

}
