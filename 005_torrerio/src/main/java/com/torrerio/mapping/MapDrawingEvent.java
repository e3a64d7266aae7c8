/*
 * Carries a map and a cancel flag that listeners may change through setCancel, so the code raising
 * the event can read it back with getCancel.
 */
package com.torrerio.mapping;

/**
 * 地图正在绘制事件信息。
 */
public class MapDrawingEvent extends MapEvent {
	/**
	 * 是否停止绘制地图，true为不绘制
	 */
	private boolean m_cancel;

	/**
	 * Unboxes the Boolean, so a null argument throws NullPointerException.
	 */
	@Deprecated
	public MapDrawingEvent(Object source, Map map, Boolean cancel) {
		super(source, map);
		this.m_cancel = cancel.booleanValue();
	}
	
	public MapDrawingEvent(Object source, Map map, boolean cancel) {
		super(source, map);
		this.m_cancel = cancel;
	}

	/**
	 * 获取是否停止绘制地图，true为不绘制。
	 * @return 是否停止绘制地图
	 */
	public boolean getCancel() {
		return m_cancel;
	}
	
	/**
	 * 设置是否停止绘制地图，true为不绘制。
	 * @param cancel 是否停止绘制地图
	 */
	public void setCancel(boolean cancel) 
    {
        this.m_cancel=cancel; 
    }
}
