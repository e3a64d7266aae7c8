package com.torrerio.data;

import java.util.EventObject;

/**
 * 地图移除完成事件类。
 */
public class MapRemovedEvent extends EventObject {
	private String m_mapName = "";

	/**
	 * 构造函数
	 * 
	 * @param source
	 *            事件源对象。
	 * @param mapName
	 *            地图名称。
	 */
	public MapRemovedEvent(Object source, String mapName) {
		super(source);
		// Stored as given, null included.
		m_mapName = mapName;
	}

	/**
	 * @brief 获取被移除的地图名称。
	 * @return 该地图名称。
	 */
	public String getMapName() {
		return m_mapName;
	}

	/**
	 * @brief 获得 MapRemovedEvent 的描述字符串。
	 * @return 返回一个描述 MapRemovedEvent 属性的字符串。
	 */
	public String toString() {
		return "{LayoutName=’" + getMapName() + "’}";
	}

}
