/*
 * Enumerates the range classification methods, coded 0 to 5: equal interval, square root, standard
 * deviation, logarithm, quantile and custom interval.
 */
package com.torrerio.services.iserver2.commontypes;

class RangeMode extends Enum {

	private static final long serialVersionUID = 1L;

	/**
	 * 表示相等间距的分级。
	 */
	public static final RangeMode EQUALINTERVAL = new RangeMode(0);
	/**
	 * 表示按平方根分级。
	 */
	public static final RangeMode SQUAREROOT = new RangeMode(1);
	/**
	 * 表示按标准差分级。
	 */
	public static final RangeMode STDDEVIATION = new RangeMode(2);
	/**
	 * 表示按对数分级。
	 */
	public static final RangeMode LOGARITHM = new RangeMode(3);
	/**
	 * 表示按分位数分级。
	 */
	public static final RangeMode QUANTILE = new RangeMode(4);
	/**
	 * 表示自定义间隔分级。
	 */
	public static final RangeMode CUSTOMINTERVAL = new RangeMode(5);
	
	/**
	 * Creates an instance without a code; the constants use the private constructor.
	 */
	public RangeMode() {
	}

	private RangeMode(int num) {
		super(num);
	}
}
