/*
 * Defines the fixed set of scene-control action modes as static instances of a shared Enum base,
 * each built from a numeric value and a ugc value; since the constructor is private, these
 * constants are the only Action3D objects that can exist.
 */
package com.torrerio.ui;

/**
 * {@link com.torrerio.ui.SceneControl } 控件的动作模式枚举类型。
 * <p>定义了用户通过外部操作（如鼠标、键盘）对场景操作的模式。</p>
 */
public class Action3D extends com.torrerio.data.Enum {
	
	/**
	 * @param value The value of Action3D constant.
	 * @param ugcValue The ugc value of Action3D constant.
	 */
	private Action3D(int value, int ugcValue) {
		// Hands both numbers to the Enum base; every constant below passes the same number twice,
		// for example SELECT as 10 and 10.
		super(value, ugcValue);
	}
	
	/**
	 * <p>无动作。对场景操作无效。</p>
	 */
	public static final Action3D NULL = new Action3D(0,0);
	
	/**
	 * <p>缩放。</p>
	 */
	public static final Action3D PAN = new Action3D(105,105);
	
	/**
	 * <p>选择。维持该状态下才能进行选择操作。</p>
	 */
	public static final Action3D SELECT = new Action3D(10,10);
	
	/**
	 * <p>测量距离。</p>
	 */
	public static final Action3D MeasureDistance = new Action3D(31,31);
	
	/**
	 * <p>测量面积。</p>
	 */
	public static final Action3D MeasureArea = new Action3D(32,32);
	
	/**
	 * <p>测量高度。</p>
	 */
	public static final Action3D MeasureAltitude = new Action3D(33,33);
	
	/**
	 * <p>以弧面形式测量距离。</p>
	 */
	public static final Action3D MEASURE_TERRAIN_DISTANCE = new Action3D(37,37);
	
	/**
	 * <p>以弧面形式测量面积。</p>
	 */
	public static final Action3D MEASURE_TERRAIN_AREA = new Action3D(38,38);
	
	/**
	 * <p>测量水平距离。</p>
	 */
	public static final Action3D MEASURE_HORIZONTAL_DISTANCE = new Action3D(39,39);
	
	/**
	 * <p>平移。</p>
	 */
	public static final Action3D PAN2 = new Action3D(1,1);
	
	/**
	 * <p>通视分析。</p>
	 */
	public static final Action3D INTERVISIBILITY = new Action3D(34,34);
	
	/**
	 * <p>创建点。</p>
	 */
	public static final Action3D CREATE_POINT = new Action3D(106,106);
	
	/**
	 * <p>创建线。</p>
	 */
	public static final Action3D CREATE_LINE = new Action3D(107,107);
	
	/**
	 * <p>创建多线。</p>
	 */
	public static final Action3D CREATE_POLYLINE = new Action3D(108,108);
	
	/**
	 * <p>创建多边形。</p>
	 */
	public static final Action3D CREATE_POLYGON = new Action3D(109,109);
	
	/**
	 * <p>创建矩形。</p>
	 */
	public static final Action3D CREATE_RECTANGLE = new Action3D(110,110);
	
	/**
	 * Uses 21 for both numbers; a new constant needs a number not already taken here, or two
	 * constants could not be told apart by that number.
	 */
	public static final Action3D suaEdit = new Action3D(21,21);
	
}
