package com.torrerio.services.components.commontypes;

/**
 * 三维图层类型。
 * <p>
 * 包含影像数据集、栅格数据集和矢量数据集三种类型。
 * </p>
 */
public enum Layer3DDatasetType {
	/**
	 * 影像数据集
	 */
	IMAGE,
	/**
	 * 栅格数据集
	 */
	GRID,
	/**
	 * 矢量数据集
	 */
	VECTOR
}
