/*
 * Event that carries a removed layer along with the name and index passed at construction, which
 * the getters return unchanged.
 */
package com.torrerio.mapping;

/*
 * 图层移除事件类
 */
public class LayerRemovedEvent extends LayerEvent{
	private String m_name;
	private int m_index;
	
	public LayerRemovedEvent(Object source, Layer layer, String name, int index) {
		super(source, layer);
		m_name = name;
		m_index = index;
	}
	
	/*
	 * 获取被移除的图层名称
	 */
	public String getName(){
		return m_name;
	}
	
	/*
	 * 获取被移除的图层索引
	 */
	public int getIndex(){
		return m_index;
	}
}
