/*
 * Carries the drawing progress percent and a cancel flag. The flag is the only field a listener
 * can change, so the code that raised the event can read the listener's choice back through
 * getCancel.
 */
package com.torrerio.mapping;

/**
 * <p>地图正在绘制事件信息。
 * </p>
 */
public class MapDrawContinuingEvent extends MapEvent {

	private boolean m_cancel;
	private int m_percent;

	/**
	 * Unboxes the Boolean, so passing null throws NullPointerException.
	 */
	@Deprecated
	public MapDrawContinuingEvent(Object source, Map map, int percent, Boolean cancel) {
		super(source, map);
		this.m_percent = percent;
		this.m_cancel = cancel.booleanValue();
	}
	
	public MapDrawContinuingEvent(Object source, Map map, int percent, boolean cancel) {
		super(source, map);
		this.m_percent = percent;
		this.m_cancel = cancel;
	}

	/**
	 * 获取是否取消地图的绘制。
	 * @return 是否取消地图的绘制。
	 */
	public boolean getCancel() {
		return m_cancel;
	}

	/**
	 * 设置是否取消地图的绘制。
	 * @param cancel 是否取消地图的绘制
	 */
	public void setCancel(boolean cancel) {
		this.m_cancel = cancel;
	}

	/**
	 * 获取绘制百分比。
	 * @return 返回内部传进来的绘制百分比。
	 */
	public int getPercent() {
		return this.m_percent;
	}
}
