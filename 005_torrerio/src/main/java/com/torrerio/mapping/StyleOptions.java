/*
 * Defines plot style options as instances of com.torrerio.data.Enum, where each instance's value
 * and ugcValue are equal. Each value is a distinct single bit, running from 0x000001 for
 * FILLFORECOLOR to 0x020000 for SYMBOLFILL. The eighteen options therefore occupy bits 0 through
 * 17 with no overlap: nine fill options, three line options, three marker options and three symbol
 * options.
 */
package com.torrerio.mapping;

/**
 *标绘风格选项。<br>
 * StyleOptions与PlotStyle设置结合使用可以单独指定某一种风格参数生效。
 */
public class StyleOptions extends com.torrerio.data.Enum {
	
	/**
	 * The constructor is private, so the eighteen constants are the only instances, and both
	 * arguments go straight to the Enum superclass. Because the bits are disjoint, a set of
	 * options can be written as the bitwise OR of their values; for example, LINECOLOR OR
	 * LINEWIDTH is 0x000200 OR 0x000800, which is 0x000A00.
	 */
	private StyleOptions(int value, int ugcValue) {
		super(value, ugcValue);
	}
	
	/**
	 * 填充风格中前景色风格选项。
	 */
	public static final StyleOptions FILLFORECOLOR = new StyleOptions(0x000001, 0x000001);
	
	/**
	 * 填充风格中背景色风格选项。
	 */
	public static final StyleOptions FILLBACKCOLOR = new StyleOptions(0x000002, 0x000002);
	
	/**
	 * 填充风格中背景透明风格选项。
	 */
	public static final StyleOptions FILLBACKOPAQUE = new StyleOptions(0x000004, 0x000004);
	
	/**
	 * 填充风格中填充透明度风格选项。
	 */
	public static final StyleOptions FILLOPAQUERATE = new StyleOptions(0x000008, 0x000008);
	
	/**
	 * 填充风格中梯度偏移量x轴风格选项。
	 */
	public static final StyleOptions FILLGRADIENTOFFSETRATIOX = new StyleOptions(0x000010, 0x000010);
	
	/**
	 * 填充风格中梯度偏移量y轴风格选项。
	 */
	public static final StyleOptions FILLGRADIENTOFFSETRATIOY = new StyleOptions(0x000020, 0x000020);
	
	/**
	 * 填充风格中填充梯度模式风格选项。
	 */
	public static final StyleOptions FILLGRADIENTMODE = new StyleOptions(0x000040, 0x000040);
	
	/**
	 * 填充风格中填充梯度角度风格选项。
	 */
	public static final StyleOptions FILLGRADIENTANGLE = new StyleOptions(0x000080, 0x000080);
	
	/**
	 * 填充风格中填充符号风格选项。
	 */
	public static final StyleOptions FILLSYMBOLID = new StyleOptions(0x000100, 0x000100);

	
	/**
	 * 线风格中颜色风格选项。
	 */
	public static final StyleOptions LINECOLOR = new StyleOptions(0x000200, 0x000200);
	
	/**
	 * 线风格中线符号风格选项。
	 */
	public static final StyleOptions LINESYMBOLID = new StyleOptions(0x000400, 0x000400);
	
	/**
	 * 线风格中宽度风格选项。
	 */
	public static final StyleOptions LINEWIDTH = new StyleOptions(0x000800, 0x000800);
	
	/**
	 * 标记风格中角度风格选项。
	 */
	public static final StyleOptions MARKERANGLE = new StyleOptions(0x001000, 0x001000);
	
	/**
	 * 标记风格中大小风格选项。
	 */
	public static final StyleOptions MARKERSIZE = new StyleOptions(0x002000, 0x002000);
	
	/**
	 * 标记风格中标记符号风格选项。
	 */
	public static final StyleOptions MARKERSYMBOLID = new StyleOptions(0x004000, 0x004000);
	
	/**
	 * 符号标记风格选项。
	 */
	public static final StyleOptions SYMBOLMARKER = new StyleOptions(0x008000, 0x008000);
	
	/**
	 * 符号线风格选项。
	 */
	public static final StyleOptions SYMBOLLINE = new StyleOptions(0x010000, 0x010000);
	
	/**
	 * 符号填充风格选项。
	 */
	public static final StyleOptions SYMBOLFILL = new StyleOptions(0x020000, 0x020000);
	 
}
