/*
 * Declares five fixed label placements along a line as constants of the shared Enum base, numbered
 * 0 to 4 in declaration order with value and ugcValue equal; the private constructor means no
 * other instances exist, so reference comparison identifies each one.
 */
package com.torrerio.mapping;

/**
 *<p>功能：此类用于确定路线上文字排列的方向。</p>
 * <p>详细描述：AlongLineDirection 枚举指定路线上文字的位置，
 * 可以位于路线的左上、右上、左下和右下。这些设置仅对路线上的标注起作用。</p>
 *
 */
public class AlongLineDirection extends com.torrerio.data.Enum{

	private AlongLineDirection(int value, int ugcValue) {
		super(value, ugcValue);
	}
	
	/**路线上方显示文字 */
	public static final AlongLineDirection ALONG_LINE_NORMAL = new AlongLineDirection(0, 0);

	/** 左上角显示文字*/
	public static final AlongLineDirection LEFT_TOP_TO_RIGHT_BOTTOM = new AlongLineDirection(1, 1);
	
	/** 右上角显示文字*/
	public static final AlongLineDirection RIGHT_TOP_TO_LEFT_BOTTOM = new AlongLineDirection(2, 2);

	/** 左下角显示文字*/
	public static final AlongLineDirection LEFT_BOTTOM_TO_RIGHT_TOP = new AlongLineDirection(3, 3);
	
	/** 右下角显示文字*/
	public static final AlongLineDirection RIGHT_BOTTOM_TO_LEFT_TOP = new AlongLineDirection(4, 4);
}
