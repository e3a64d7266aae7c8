/*
 * Desktop output color modes. The private constructor in this final class means the five constants
 * are the only instances, and each passes the same number, 0 to 4, as its value and ugcValue.
 */
package com.torrerio.mapping;

/**
 * 地图颜色模式，定义桌面输出地图的颜色属性。
 */
public final class MapColorMode extends com.torrerio.data.Enum
{
	
	
	private MapColorMode(int value, int ugcValue)
	{
		super(value, ugcValue);
	}
	
	/**
	 * 默认。当前地图颜色
	 */
	public static final MapColorMode DEFAULT = new MapColorMode(0, 0);
	
	/**
	 * 只将非黑色转换为白色，其余显示为黑色
	 */
	public static final MapColorMode BLACKWHITE = new MapColorMode(1, 1);
	
	/**
	 * 将当前地图的颜色转换为灰度显示
	 */
	public static final MapColorMode GRAY = new MapColorMode(2, 2);
	
	/**
	 * 将当前地图的非黑色转换为白色，其余颜色显示为黑色
	 */
	public static final MapColorMode BLACK_WHITE_REVERSE = new MapColorMode(3, 3);
	
	/**
	 * 非黑色全部显示为黑色，其余显示为白色
	 */
	public static final MapColorMode ONLY_BLACK_WHITE_REVERSE = new MapColorMode(4, 4);

}
