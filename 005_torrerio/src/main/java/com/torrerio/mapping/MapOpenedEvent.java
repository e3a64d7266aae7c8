package com.torrerio.mapping;

/**
 * <p>
 * 地图打开事件类。
 * </p>
 */
public class MapOpenedEvent extends MapEvent {

	/**
	 * 新建一个 MapOpenedEvent 的对象。
	 * <p>
	 * 构造地图打开事件。
	 * </p>
	 * 
	 * @param source
	 *            事件源。
	 * @param map
	 *            {@link com.torrerio.mapping.Map}
	 */
	public MapOpenedEvent(Object source, Map map) {
		// Forwards source and map to MapEvent; this type adds no state.
		super(source, map);
	}

}
