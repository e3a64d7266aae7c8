/*
 * Closed set of label modes for graph-theme items, choosing among percent, value, caption, or
 * caption combined with percent or value. The private constructor allows no other instances. Each
 * constant passes the same number, 1 to 5, as both value and ugcValue.
 */
package com.torrerio.mapping;

public final class ThemeGraphTextFormat extends com.torrerio.data.Enum{

	private ThemeGraphTextFormat(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * 图形显示以百分比方式显示数值。
	 */
	public static final ThemeGraphTextFormat PERCENT = new ThemeGraphTextFormat( 1, 1);
	/**
	 *  图形显示统计值
	 */
	public static final ThemeGraphTextFormat VALUE = new ThemeGraphTextFormat( 2, 2);
	/**
	 *  图形显示统计项的名称
	 */
	public static final ThemeGraphTextFormat CAPTION =new ThemeGraphTextFormat( 3, 3);
	/**
	 *  图形显示统计项的名称和百分比
	 */
	public static final ThemeGraphTextFormat CAPTION_PERCENT = new ThemeGraphTextFormat( 4, 4);
	/**
	 *  图形显示统计项的名称和统计值
	 */
	public static final ThemeGraphTextFormat CAPTION_VALUE = new ThemeGraphTextFormat(5, 5);
}
