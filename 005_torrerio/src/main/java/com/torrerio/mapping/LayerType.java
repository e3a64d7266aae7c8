/*
 * Enum-style layer subtypes, each built with the same number as both its value and its ugcValue.
 * The private constructor means these ten constants are the only instances. The codes are 0 for no
 * inner layer recreation, 100 to 107 for the other kinds, and 900 for mosaic.
 */
package com.torrerio.mapping;

/**
 * 图层子类型枚举。
 */
public class LayerType extends com.torrerio.data.Enum
{
	private LayerType(int value, int ugcValue)
	{
		super(value, ugcValue);
	}

	/**
	 * 不需要重新创建内部图层
	 */
	public static final LayerType SUBLAYER_NONEEDCREATE = new LayerType(0, 0);

	/**
	 * 未知 
	 */
	public static final LayerType SUBLAYER_UNKNOWN = new LayerType(100, 100);

	/**
	 * 栅格图层 
	 */
	public static final LayerType SUBLAYER_RESTER = new LayerType(101, 101);

	/**
	 * 矢量图层 
	 */
	public static final LayerType SUBLAYER_VECTOR = new LayerType(102, 102);

	/**
	 * 网络栅格图层
	 */
	public static final LayerType SUBLAYER_WEBRASTER = new LayerType(103, 103);

	/**
	 * 布局图层
	 */
	public static final LayerType SUBLAYER_LAYOUT = new LayerType(104, 104);

	/**
	 * 缓存图层
	 */
	public static final LayerType SUBLAYER_CACHE = new LayerType(105, 105);
	
	/**
	 * 热力图图层
	 */
	public static final LayerType SUBLAYER_HEATMAP = new LayerType(106, 106);
	
	/**
	 * 格网聚合图层
	 */
	public static final LayerType SUBLAYER_GRIDAGGREGATION = new LayerType(107, 107);
	
	/**
	 * 镶嵌数据集图层。
	 */
	public static final LayerType SUBLAYER_MOSAIC = new LayerType(900, 900);
}
