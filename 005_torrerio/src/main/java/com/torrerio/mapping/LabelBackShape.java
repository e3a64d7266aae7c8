/*
 * Defines a closed set of background shapes for thematic labels as instances of the data package's
 * Enum. The private constructor prevents any other values. Each constant passes one number as both
 * constructor arguments; MARKER uses 100 rather than continuing after TRIANGLE's 5.
 */
package com.torrerio.mapping;

/** 
 专题标注背景类型
*/
public final class LabelBackShape extends com.torrerio.data.Enum{

	private LabelBackShape(int value, int ugcValue){
		super(value, ugcValue);
	}
	
	/** 
	无背景
	*/
	public static final LabelBackShape NONE = new LabelBackShape(0, 0);
	
	/** 
	矩形
	*/
	public static final LabelBackShape RECT = new LabelBackShape(1, 1);
	
	/** 
	圆角矩形
	*/
	public static final LabelBackShape ROUNDRECT = new LabelBackShape(2, 2);
	
	/** 
	椭圆形
	*/
	public static final LabelBackShape ELLIPSE = new LabelBackShape(3, 3);
	
	/** 
	菱形
	*/
	public static final LabelBackShape DIAMOND = new LabelBackShape(4, 4);
	
	/** 
	三角形
	*/
	public static final LabelBackShape TRIANGLE = new LabelBackShape(5, 5);

	/** 
	符号
	*/
	public static final LabelBackShape MARKER = new LabelBackShape(100, 100);
	
}
