package com.torrerio.mapping;

/**
 * 地图被关闭事件信息。
 */
public class MapClosedEvent extends MapEvent {
	/**
	 * 地图被关闭事件信息的构造函数。
	 * @param source 事件最初发生在那个对象上。
	 * @param map 地图。
	 */
	public MapClosedEvent(Object source, Map map) {
		// Only the map is carried; the event holds no other close details.
		super(source, map);
	}
}
