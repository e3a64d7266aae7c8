package com.torrerio.mapping;

import java.util.EventObject;

/**
 * 地图事件信息。
 */
public class MapEvent extends EventObject{
	private Map m_map;

	/**
	 * 地图事件的构造函数。
	 * @param source 事件最初发生在那个对象上。
	 * @param map 地图。
	 */
	public MapEvent(Object source, Map map) {
		// EventObject rejects a null source with IllegalArgumentException; the map itself may be
		// null.
		super(source);
		m_map = map;
	}
	
	/**
	 * 获取事件关联的地图。
	 * @return 事件关联的地图。
	 */
	public Map getMap() {
		return m_map;
	}
}
