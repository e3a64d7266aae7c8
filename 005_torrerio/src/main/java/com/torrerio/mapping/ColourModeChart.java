/*
 * Defines three fixed colour-mode constants for day, dusk and night. Each is built through the
 * private constructor with equal value and ugcValue, from 0 to 2.
 */
package com.torrerio.mapping;

/**
 * 白天、黄昏和夜晚设置
 */
public class ColourModeChart extends com.torrerio.data.Enum {
	private ColourModeChart(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * 明亮的白天
	 */
	public static final ColourModeChart DAY_BRIGHT = new ColourModeChart(0, 0);
	/**
	 * 黄昏
	 */
	public static final ColourModeChart DUSK = new ColourModeChart(1, 1);
	/**
	 * 黑夜
	 */
	public static final ColourModeChart NIGHT = new ColourModeChart(2, 2);
}
