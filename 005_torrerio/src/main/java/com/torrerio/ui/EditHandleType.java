/*
 * Enumerates the edit handles that EditHandleOptions switches on or off. These are eight resize
 * handles on the corners and edge midpoints of the bounding box, plus rotation, rotation base,
 * move and vertex handles. Each constant passes the same distinct power of two, from 1 up to 2048,
 * as both index and ugcValue. As a result no two constants share a bit, and all twelve fit inside
 * the 0xFFFF mask that EditHandleOptions starts from.
 */
package com.torrerio.ui;

/**
 * <p>Summary: 控制编辑浮标的类型。</p>
 * <p>调整一个对象的大小时，只能调整其矩形区域上的浮标，而不能调整中间的浮标。例如，在调整 Text 或者 Point 的大小时，如果在它上面按住拖动，只能对这个对象进行移动，对象的大小不会改变，而 mapControl 上浮标类型参数设置对它们不起作用。只有 Line、Region、Rectangle、Ellipse、TextPart、CADText、及由多种类型对象组成的混合对象，即可以调整大小的对象。</p>
 * <p>注意：如果设置某一个选项为 false，按钮作用将失去，在这种情况下将无法对浮标进行操作。</p>
 */
public class EditHandleType extends com.torrerio.data.Enum {
	/**
	 * Private, so the twelve constants below are the only instances; unlike Action, this class has
	 * no factory for adding more.
	 */
	private EditHandleType(int index,int ugcValue) {
		super(index,ugcValue);
	}

	/**
	 * 当调整被编辑对象大小时所使用的四个角中左下角的浮标。
	 */
	public static final EditHandleType BOTTOMLEFT=new EditHandleType(32,32);
	
	/**
	 * 当调整被编辑对象大小时所使用的四个角中中下的浮标。
	 */
	public static final EditHandleType BOTTOMCENTER=new EditHandleType(64,64);
	
	/**
	 * 当调整被编辑对象大小时所使用的四个角中右下角的浮标。
	 */
	public static final EditHandleType BOTTOMRIGHT=new EditHandleType(128,128);
	
	/**
	 * 当调整被编辑对象大小时所使用的四个角中中左的浮标。
	 */
	public static final EditHandleType CENTERLEFT=new EditHandleType(8,8);
	
	/**
	 * 当调整被编辑对象大小时所使用的四个角中中右的浮标。
	 */
	public static final EditHandleType CENTERRIGHT=new EditHandleType(16,16);
	
	/**
	 * 当调整被编辑对象大小时所使用的四个角中左上角的浮标。
	 */
	public static final EditHandleType TOPLEFT=new EditHandleType(1,1);
	
	/**
	 * 当调整被编辑对象大小时所使用的四个角中中上的浮标。
	 */
	public static final EditHandleType TOPCENTER=new EditHandleType(2,2);
	
	/**
	 * 当调整被编辑对象大小时所使用的四个角中右上角的浮标。
	 */
	public static final EditHandleType TOPRIGHT=new EditHandleType(4,4);
	
	/**
	 * 在绘制混合对象过程中用来设置对象的旋转方向的浮标。
	 */
	public static final EditHandleType ROTATIONHANDLE=new EditHandleType(256,256);
	
	/**
	 * 在绘制混合对象过程中用来设置对象的基准线的浮标。
	 */
	public static final EditHandleType ROTATIONBASE=new EditHandleType(512,512);
	
	/**
	 * 在对混合对象进行编辑操作时，中间的领航鱼浮标。
	 */
	public static final EditHandleType MOVEHANDLE=new EditHandleType(1024,1024);
	
	/**
	 * 在线面对象编辑时，点编辑浮标。
	 */
	public static final EditHandleType VERTEX_EDIT_HANDLE=new EditHandleType(2048,2048);
}
