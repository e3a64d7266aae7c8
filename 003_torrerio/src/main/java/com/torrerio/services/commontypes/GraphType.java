/*
 * Shared instances naming the chart style of a statistical thematic map, each carrying an int code
 * passed to the Enum superclass; since the int constructor is private, new values come only from
 * these constants or the public no-argument constructor, which passes no code.
 */
package com.torrerio.services.commontypes;

/**
 * 统计专题图类型枚举类
 *  
 */
public class GraphType extends Enum {
	
	/** 区域显示，统计图表显示在 GeoRegion 代表的区域之上。**/
	public static final GraphType AREA = new GraphType(0);
	/** 阶梯图显示，该效果需要用户预先按照时间先后编辑统计图用的 GeoCharts 点的顺序，否则显示结果不太理想。**/
	public static final GraphType STEP = new GraphType(1);
	/** 曲线统计显示,该效果需要用户预先按照时间先后编辑统计图用的 GeoCharts 点的顺序，否则显示结果不太理想。**/
	public static final GraphType LINE = new GraphType(2);
	/** 点状符统计显示，只能渲染定义了统计文本的节点。**/
	public static final GraphType POINT = new GraphType(3);
	/** 柱状统计显示，统计图的形态为长方体，它的底面积按比例缩放,底面一般较窄，突出它的高度。**/
	public static final GraphType BAR = new GraphType(4);
	/** 三维柱状统计显示，统计图以三维形式(长、宽、高)显示统计效果。**/
	public static final GraphType BAR3D = new GraphType(5);
	/** 饼状统计显示，统计图形为圆柱图，它的底面积按比例缩放,底面一般较宽，突出它的面积。**/
	public static final GraphType PIE = new GraphType(6);
	/** 三维饼状统计显示，统计图以三维形式(长、宽、高)显示统计效果。**/
	public static final GraphType PIE3D = new GraphType(7);
	/** 玫瑰状统计显示，统计图为二维圆形图，将统计数据连线成封闭的面，突出它的覆盖面范围。**/
	public static final GraphType ROSE = new GraphType(8);
	/** 三维玫瑰状统计显示，统计图以三维形式(长、宽、高)显示统计效果。**/
	public static final GraphType ROSE3D = new GraphType(9);
	/** 直方堆栈统计显示，统计图按照单一维度采用直方堆栈的形式显示，突出它的总量，和总量中各分量的量比例。**/
	public static final GraphType STACK_BAR = new GraphType(12);
	/** 三维直方堆栈统计显示，统计图以三维形式(长、宽、高)显示直方堆栈效果。**/
	public static final GraphType STACK_BAR3D = new GraphType(13);
	/** 环状统计显示，统计数据以环状形态展现。**/
	public static final GraphType RING = new GraphType(14);
	
	/**
	 * 无参构造函数
	 */
	public GraphType()
	{
	}
		
	/**
	 * 构造函数
	 * @param value 统计专题图类型枚举值
	 */
	private GraphType(int value)
	{
		// Codes run 0 to 9 and then 12 to 14, so 10 and 11 belong to no constant here; code that
		// maps ints back to constants cannot assume a dense range.
		super(value);
	}
}
