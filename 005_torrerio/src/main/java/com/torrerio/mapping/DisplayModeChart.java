/*
 * Fixed display-mode constants BASIC, STANDARD and OTHER. The private constructor stops other
 * instances, and each constant passes the same number, 0 to 2, as value and ugcValue.
 */
package com.torrerio.mapping;

/**
 * 海图显示模式
 */
public class DisplayModeChart extends com.torrerio.data.Enum {
	private DisplayModeChart(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * 基本模式显示
	 */
	public final static DisplayModeChart BASIC = new DisplayModeChart(0, 0);

	/**
	 * 标准模式显示
	 */
	public final static DisplayModeChart STANDARD = new DisplayModeChart(1, 1);

	/**
	 * 其他模式显示
	 */
	public final static DisplayModeChart OTHER = new DisplayModeChart(2, 2);
	
}
