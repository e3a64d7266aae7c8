/*
 * Five shared instances, codes 1 to 5, select whether chart labels on statistical thematic maps
 * show a percentage, the value, the caption, or the caption with either; each code is handed to
 * the Enum superclass.
 */
package com.torrerio.services.commontypes;

/**
 * 统计专题图的标签显示风格枚举类
 *  
 */
public class GraphTextFormat extends Enum {
	/** 百分数**/
	public static final GraphTextFormat PERCENT = new GraphTextFormat(1);
	/** 数据值**/
	public static final GraphTextFormat VALUE = new GraphTextFormat(2);
	/** 标题**/
	public static final GraphTextFormat CAPTION = new GraphTextFormat(3);
	/** 标题+百分数**/
	public static final GraphTextFormat CAPTION_PERCENT = new GraphTextFormat(4);
	/** 标题+数据值**/
	public static final GraphTextFormat CAPTION_VALUE = new GraphTextFormat(5);
	
	/**
	 * 无参构造函数
	 */
	public GraphTextFormat()
	{
	}
		
	/**
	 * 构造函数
	 * @param value 标签显示风格枚举值
	 */
	private GraphTextFormat(int value)
	{
		super(value);
	}
}
