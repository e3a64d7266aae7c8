/*
 * Defines the map interaction actions as Enum constants, each built with the same number for value
 * and ugcValue. The codes run 0 to 42, then 46 to 48 and 52 to 60. Callers can also add actions at
 * run time through newInstance. Every Action goes through the same constructor, predefined or
 * added, so every one is flagged with setCustom(true). Runtime additions are collected in one
 * static list, which newInstance passes to the inherited m_hashMap under Action.class after each
 * addition.
 */
package com.torrerio.ui;

import java.util.ArrayList;

/**
 * <p>Summary: Action 存储的是对于地图操作的常量描述。如果需要使用 <code>MapControl</code> 提供的默认功能，那么你只需要在程序中调用：</p>
 * <p>1. 使用 <code>MapControl.setAction (Action.ZOOMIN)</code> 来启动放大操作。在地图框中拉出一个框，地图放大到框所表示的区域。</p>
 * <p>2. 使用 <code>MapControl.setAction (Action.SELECT)</code> 来启动“选择”操作。在地图框中拉出一个矩形，该矩形区域中的对象可选中。</p>
 * <p>3. 使用 <code>MapControl.setAction (Action.PAN)</code> 来启动“平移”操作。在地图框中进行拖动，以平移地图。</p>
 * <p>4. 使用 <code>MapControl.setAction (Action.CREATEPOINT)</code> 来启动“创建点”操作。</p>
 *
 */
public class Action extends com.torrerio.data.Enum {
	/**
	 * Package-private, so code outside com.torrerio.ui can create new actions only through
	 * newInstance. Both codes go to the Enum superclass unchanged.
	 */
	Action(int value , int ugcValue) {
		super(value,ugcValue);
		// Runs for every Action, including the predefined constants below, so the custom flag is
		// not limited to instances made by newInstance.
		super.setCustom(true);
	}

	/**
	 * Builds an Action whose value and ugcValue are both index, records it and returns it. The
	 * index is not checked against the predefined codes: newInstance(3) yields a separate object
	 * whose codes equal ZOOMIN's, and two calls with the same index add two entries. Indices 43 to
	 * 45 and 49 to 51 match no constant declared here.
	 */
	public static Action newInstance(int index) {
		Action value=new Action(index, index);
		// The list only grows; nothing in this class removes entries.
		m_values.add(value);
		// The same list object is passed on every call, so the entry grows in place and holds
		// every instance added so far.
		m_hashMap.put(Action.class, m_values);
		return value;
	}

	/**
	 * Holds only Actions created by newInstance. The predefined constants are built with the
	 * constructor directly and never appended here.
	 */
	private static ArrayList<com.torrerio.data.Enum> m_values=new ArrayList<com.torrerio.data.Enum>();

	/**
	 * 无操作。
	 */
	public static final Action NULL=new Action (0,0);

	/**
	 * “平移”操作。
	 */
	public static final Action PAN=new Action (1,1);

	/**
	 * “平移”操作2。
	 */
	public static final Action PAN2=new Action (2,2);

	/**
	 * “放大”操作。
	 */
	public static final Action ZOOMIN=new Action (3,3);

	/**
	 * “缩小”操作。
	 */
	public static final Action ZOOMOUT=new Action (4,4);

	/**
	 * “自由缩放”操作。
	 */
	public static final Action ZOOMFREE=new Action (5,5);

	/**
	 * “自由缩放”操作2。
	 */
	public static final Action ZOOMFREE2=new Action (6,6);

	/**
	 * “选择”操作。
	 */
	public static final Action SELECT=new Action (7,7);

	/**
	 * “选择”操作2，选中后，选中集不会被清空。
	 */
	public static final Action SELECT2=new Action (8,8);

	/**
	 * “圆选择”操作。
	 */
	public static final Action SELECTCIRCLE=new Action (9,9);

	/**
	 * “多边形选择”操作。
	 */
	public static final Action SELECTREGION=new Action (10,10);

	/**
	 * “矩形选择”操作。
	 */
	public static final Action SELECTRECTANGLE=new Action (11,11);

	/**
	 * “线选择”操作。
	 */
	public static final Action SELECTLINE=new Action (12,12);

	/**
	 * “移动专题图标签”操作。
	 */
	public static final Action MOVE_THEME_LABEL=new Action (13,13);

	/**
	 * “移动专题图”操作。
	 */
	public static final Action MOVE_THEME_GRAPH=new Action (14,14);

	/**
	 * “移动等级符号”操作。
	 */
	public static final Action MOVE_THEME_GRADUATE_SYMBOL=new Action (15,15);

	/**
	 * “新建点”操作。
	 */
	public static final Action CREATEPOINT=new Action (16,16);

	/**
	 * “新建线段”操作。
	 */
	public static final Action CREATELINE=new Action (17,17);

	/**
	 * “新建椭圆弧”操作。
	 */
	public static final Action CREATE_ELLIPSE_ARC=new Action (18,18);

	/**
	 * “新建折线”操作。
	 */
	public static final Action CREATEPOLYLINE=new Action (19,19);

	/**
	 * “新建曲线”操作。
	 */
	public static final Action CREATECURVE=new Action (20,20);

	/**
	 * “新建矩形”操作。
	 */
	public static final Action CREATERECTANGLE=new Action (21,21);

	/**
	 * “新建圆角矩形”操作。
	 */
	public static final Action CREATE_ROUND_RECTANGLE=new Action (22,22);

	/**
	 * “新建平行四边形”操作。
	 */
	public static final Action CREATEPARALLELOGRAM=new Action (23,23);

	/**
	 * “新建圆形”操作。
	 */
	public static final Action CREATECIRCLE=new Action (24,24);

	/**
	 * “新建椭圆”操作。
	 */
	public static final Action CREATEELLIPSE=new Action (25,25);

	/**
	 * “新建斜椭圆”操作。
	 */
	public static final Action CREATE_OBLIQUE_ELLIPSE=new Action (26,26);

	/**
	 * “新建多边形”操作。
	 */
	public static final Action CREATEPOLYGON=new Action (27,27);

	/**
	 * “新建文本”操作。
	 */
	public static final Action CREATETEXT=new Action (28,28);

	/**
	 * “新建B样条曲线”操作。
	 */
	public static final Action CREATEBSPLINE=new Action (29,29);

	/**
	 * “新建路径文本”操作。
	 */
	public static final Action CREATE_ALONG_LINE_TEXT=new Action (30,30);

	/**
	 * “新建弧段”操作。
	 */
	public static final Action CREATE_ARC_3P=new Action (31,31);

	/**
	 * “新建三点圆”操作。
	 */
	public static final Action CREATE_CIRCLE_3P=new Action (32,32);

	/**
	 * “新建扇形”操作。
	 */
	public static final Action CREATEPIE=new Action (33,33);

	/**
	 * “新建两点画圆”操作。
	 */
	public static final Action CREATE_CIRCLE_2P=new Action (34,34);

	/**
	 * “新建平行线”操作。
	 */
	public static final Action CREATEPARALLEL=new Action (35,35);

	/**
	 * “追踪矢量化线”操作。
	 */
	public static final Action VECTORLIZELINE=new Action (36,36);

	/**
	 * “反向追踪矢量化线”操作。
	 */
	public static final Action VECTORLIZE_LINE_BACKWARD=new Action (37,37);

	/**
	 * “追踪矢量化面”操作。
	 */
	public static final Action VECTORLIZEREGION=new Action (38,38);

	/**
	 * “自由折线”操作。
	 */
	public static final Action CREATE_FREE_POLYLINE=new Action (39,39);

	/**
	 * “自由 B 样条线”操作。
	 */
	public static final Action CREATECARDINAL=new Action (40,40);

	/**
	 * “选择捕捉点”操作。
	 */
	public static final Action PICK_SNAP_POINT=new Action (41,41);

	/**
	 * “绘制折线（模式2）”操作。
	 */
	public static final Action CREATE_POLYLINE2_POLYLINE=new Action (42,42);

	/**
	 * “绘制自由折线（模式2）”操作。
	 */
	public static final Action CREATE_POLYLINE2_FREE_POLYLINE=new Action (46,46);

	/**
	 * “绘制自由B样条线（模式2）”操作。
	 */
	public static final Action CREATE_POLYLINE2_CARDINAL=new Action (47,47);

	/**
	 * “绘制折线多边形（模式2）”操作。
	 */
	public static final Action CREATE_POLYGON2_POLYLINE=new Action (48,48);

	/**
	 * “绘制自由折线多边形 （模式2）”操作。
	 */
	public static final Action CREATE_POLYGON2_FREE_POLYLINE=new Action (52,52);

	/**
	 * “绘制自由B样条多边形（模式2）”操作。
	 */
	public static final Action CREATE_POLYGON2_CARDINAL=new Action (53,53);

	/**
	 * “节点编辑”操作。
	 */
	public static final Action VERTEXEDIT=new Action (54,54);

	/**
	 * “节点增加”操作。
	 */
	public static final Action VERTEXADD=new Action (55,55);

	/**
	 * “创建指北针”操作。
	 */
	public static final Action CREATE_NORTHARROW=new Action (56,56);

	/**
	 * “创建比例尺”操作。
	 */
	public static final Action CREATE_MAPSCALE=new Action (57,57);

	/**
	 * “创建图例”操作。
	 */
	public static final Action CREATE_GEOLEGEND=new Action (58,58);

	/**
	 * “创建地理圆”操作。
	 */
	public static final Action CREATE_GEODESIC=new Action (59,59);

	/**
	 * “卷帘”操作。
	 */
	public static final Action SWIPE=new Action (60,60);
}
