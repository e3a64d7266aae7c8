/*
 * Defines the two cell shapes for grid aggregation, quadrangle and hexagon, as fixed constants of
 * an enum-style class.
 */
package com.torrerio.mapping;

/**
 * @category 专题图
 * <p>
 * 网格聚合图层中聚合类型的枚举类。该枚举类定义了四方形和六边形作为单元格的两种方式。
 * </p>
 */
public class LayerGridAggregationType extends com.torrerio.data.Enum {
	/**
	 * Private, so the two constants below are the only instances; each passes the same number as
	 * both value and ugcValue.
	 */
	private LayerGridAggregationType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * 以四方形单元格为聚合类型。
	 */
	public static final LayerGridAggregationType QUADRANGLE = new LayerGridAggregationType(1, 1);

	/**
	 * 以六边形单元格为聚合类型。
	 */
	public static final LayerGridAggregationType HEXAGON = new LayerGridAggregationType(2, 2);
}
