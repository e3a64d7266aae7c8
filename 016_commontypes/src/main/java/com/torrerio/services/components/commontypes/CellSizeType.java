/*
 * Choices for the grid cell size: a custom size, or one taken from the longest or shortest edge.
 */
package com.torrerio.services.components.commontypes;

public enum CellSizeType {
	/**
	 * 自定义格网大小。
	 */
	CUSTOM,

	/**
	 * 根据输入数据源中最大边的长度确定。
	 */
	MAX,

	/**
	 * 根据输入数据源中最小边的长度确定。
	 */
	MIN;
}
