package com.torrerio.data;

import java.util.EventObject;

/**
 * 地图全部移除前事件类。
 */
public class MapClearingEvent extends EventObject {

	/**
	 * Defaults to false, so the clearing goes ahead unless a listener sets cancel.
	 */
	private boolean m_cancel = false;

	/**
	 * 构造函数
	 * 
	 * @param source
	 *            事件源对象。
	 */
	public MapClearingEvent(Object source) {
		super(source);
	}

	/**
	 * @brief 设置是否取消移除全部地图的操作。
	 * @param cancel 是否取消移除全部地图的操作。
	 */
	public void setCancel(boolean cancel) {
		// Handlers set this to true to stop the removal of all maps.
		m_cancel = cancel;
	}

	/**
	 * @brief 获得是否取消移除全部地图的操作。
	 * @return 返回一个布尔值表示是否取消移除全部地图的操作。
	 */
	public boolean isCancel() {
		return m_cancel;
	}

	/**
	 * @brief 获得 MapClearingEvent 的描述字符串。
	 * @return 返回一个描述 MapClearingEvent 属性的字符串。
	 */
	public String toString() {
		return "{Cancel=’" + isCancel() + "’}";
	}

}
