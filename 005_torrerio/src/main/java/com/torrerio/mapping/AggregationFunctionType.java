/*
 * Defines five fixed aggregation kinds as constants of the shared Enum base, each built with the
 * same number as both value and ugcValue, and converts them to and from lower-case type strings.
 * toAggregationType and fromAggregationType are inverses for the five names, so any of these
 * constants survives a round trip through its string.
 */
package com.torrerio.mapping;

/**
 *<p>功能：此类聚合类型</p>
 * <p>详细描述： 风格聚合时定义聚合的类型，根据不同的聚合操作，渲染聚合风格。
 * </p>
 * <p>使用说明：注意：SUM 和 AVG仅对数值型字段有效。</p>
 *
 */
public class AggregationFunctionType extends com.torrerio.data.Enum{

	private AggregationFunctionType(int value, int ugcValue) {
		super(value, ugcValue);
	}
	
	/**求和 */
	public static final AggregationFunctionType SUM = new AggregationFunctionType(0, 0);

	/** 求平均*/
	public static final AggregationFunctionType AVG = new AggregationFunctionType(1, 1);

	/** 求最大值*/
	public static final AggregationFunctionType MAX = new AggregationFunctionType(2, 2);
	
	/** 求最小值*/
	public static final AggregationFunctionType MIN = new AggregationFunctionType(3, 3);

	/** 求项数*/
	public static final AggregationFunctionType COUNT = new AggregationFunctionType(4, 4);
	
	public static final AggregationFunctionType toAggregationType(String ugcType) {
		// Matching ignores case, so "AVG" and "Avg" both give AVG; a string that is none of sum,
		// avg, max or min, e.g. "median", falls through to COUNT, and a null argument throws
		// NullPointerException from compareToIgnoreCase.
		AggregationFunctionType aggregationFunctionType = AggregationFunctionType.SUM;
		if(ugcType.compareToIgnoreCase("sum") == 0) {
			aggregationFunctionType = AggregationFunctionType.SUM;
		} else if(ugcType.compareToIgnoreCase("avg") == 0) {
			aggregationFunctionType = AggregationFunctionType.AVG;
		} else if(ugcType.compareToIgnoreCase("max") == 0) {
			aggregationFunctionType = AggregationFunctionType.MAX;
		} else if(ugcType.compareToIgnoreCase("min") == 0) {
			aggregationFunctionType = AggregationFunctionType.MIN;
		} else {
			aggregationFunctionType = AggregationFunctionType.COUNT;
		}
		
		return aggregationFunctionType;
	}
	
	public static final String fromAggregationType(AggregationFunctionType aggregationFunctionType) {
		String ugcType = "sum";
		// Constants are compared by reference, which works because the private constructor allows
		// no instances beyond these five; null or any other value yields "count".
		if(aggregationFunctionType == AggregationFunctionType.SUM) {
			ugcType = "sum";
		} else if(aggregationFunctionType == AggregationFunctionType.AVG) {
			ugcType = "avg";
		} else if(aggregationFunctionType == AggregationFunctionType.MAX) {
			ugcType = "max";
		} else if(aggregationFunctionType == AggregationFunctionType.MIN) {
			ugcType = "min";
		} else {
			ugcType = "count";
		}
		
		return ugcType;
	}
}
