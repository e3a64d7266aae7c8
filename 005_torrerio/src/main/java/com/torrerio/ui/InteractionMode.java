/*
 * Enumerates four input-handling modes for the map control, with index equal to ugcValue. The
 * codes combine as bits: CUSTOMALL's 3 equals CUSTOMMOUSE's 1 OR CUSTOMKEYBOARD's 2.
 */
package com.torrerio.ui;

/**
 * <p>Summary: InteractionMode 枚举类型提供了有关地图控件中鼠标和键盘事件的行为模式。</p>
 */
public class InteractionMode extends com.torrerio.data.Enum {
	protected InteractionMode(int value,int ugcValue) {
		super(value,ugcValue);
	}
	
	/** 默认的鼠标和键盘事件处理行为 */
	public static final InteractionMode DEFAULT       = new InteractionMode(0,0);
	
	/** 使用自定义的鼠标事件处理行为 */
	public static final InteractionMode CUSTOMMOUSE     = new InteractionMode(1,1);
	
	/** 使用自定义的键盘事件处理行为 */
	public static final InteractionMode CUSTOMKEYBOARD   = new InteractionMode(2,2);
	
	/** 使用自定义的鼠标键盘事件处理行为 */
	public static final InteractionMode CUSTOMALL        = new InteractionMode(3,3);
}
