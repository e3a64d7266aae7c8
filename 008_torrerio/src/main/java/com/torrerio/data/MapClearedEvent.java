package com.torrerio.data;

import java.util.EventObject;

/**
 * 地图全部移除完成事件类。
 */
public class MapClearedEvent extends EventObject {
	private int m_count;

	/**
	 * 构造函数
	 * 
	 * @param source
	 *            事件源对象。
	 * @param count
	 *            移除的地图个数。
	 */
	public MapClearedEvent(Object source, int count) {
		super(source);
		// Stored as given; no check for negative values.
		m_count = count;
	}

	/**
	 * @brief 获取移除全部的地图个数。
	 * @return 返回移除全部的地图个数。
	 */
	public int getCount() {
		return m_count;
	}

	/**
	 * @brief 获得 MapClearedEvent 的描述字符串。
	 * @return 返回一个描述 MapClearedEvent 属性的字符串。
	 */
	public String toString() {
		return "{Count=’" + getCount() + "’}";
	}

}
