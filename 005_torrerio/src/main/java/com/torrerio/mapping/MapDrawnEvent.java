/*
 * Carries the map that finished drawing and, when given, the MapPainter that drew it.
 */
package com.torrerio.mapping;

/**
 * 地图绘制完毕后的事件信息。
 */
public class MapDrawnEvent extends MapEvent {
	private MapPainter m_mapPainter;
	
	/**
	 * Leaves the painter null, so getPainter returns null for events built this way.
	 */
	public MapDrawnEvent(Object source, Map map){
		super(source, map);
	}
	
	public MapDrawnEvent(Object source, Map map, MapPainter mapPainter) {
		super(source, map);
		this.m_mapPainter = mapPainter;
	}
	
	/**
	 * 获取进行地图制图所使用的 MapPainter 对象，该对象中封装了进行地图制图使用的画布和画笔，以及为保证制图正确性及其效率而进行的相关设置。
	 * @return 地图使用的MapPainter对象。
	 */
	public MapPainter getPainter()
	{
		return this.m_mapPainter;
	}
}
