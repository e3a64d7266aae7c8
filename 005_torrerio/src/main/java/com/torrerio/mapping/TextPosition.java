/*
 * Enumerates nine text alignment anchors as com.torrerio.data.Enum instances, numbered 0 to 8 in
 * reading order across a three-by-three grid, with value equal to ugcValue.
 */
package com.torrerio.mapping;

/**
 * 文本对齐风格选项。
 */		
public class TextPosition extends com.torrerio.data.Enum{
	/**
	 * Value is the row times three plus the column, with rows top, center, bottom and columns
	 * left, center, right; BottomCenter is 2 * 3 + 1 = 7. The constructor is private, so only
	 * these nine exist.
	 */
	private TextPosition(int value, int ugcValue) {
		super(value, ugcValue);
	}
	
	/**
	 * 左上对齐。
	 */
	public static final TextPosition TopLeft = new TextPosition(0, 0);
	
	/**
	 * 中上对齐。
	 */
	public static final TextPosition TopCenter = new TextPosition(1, 1);
	
	/**
	 * 右上对齐。
	 */
	public static final TextPosition TopRight = new TextPosition(2, 2);
	
	/**
	 * 左中对齐。
	 */
	public static final TextPosition CenterLeft = new TextPosition(3, 3);
	
	/**
	 * 中心对齐。
	 */
	public static final TextPosition Center = new TextPosition(4, 4);

	/**
	 * 右中对齐。
	 */
	public static final TextPosition CenterRight = new TextPosition(5, 5);
	
	/**
	 * 左下对齐。
	 */
	public static final TextPosition BottomLeft = new TextPosition(6, 6);
	
	/**
	 * 中下对齐。
	 */
	public static final TextPosition BottomCenter = new TextPosition(7, 7);
	
	/**
	 * 右下对齐。
	 */
	public static final TextPosition BottomRight = new TextPosition(8, 8);
}
