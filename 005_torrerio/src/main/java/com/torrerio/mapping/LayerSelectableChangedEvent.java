/*
 * Event that carries a layer and the selectable flag passed at construction, which isSelectable
 * returns unchanged.
 */
package com.torrerio.mapping;

/*
 * 图层可选事件类
 */
public class LayerSelectableChangedEvent extends LayerEvent{
	private boolean m_isSelectable;
	
	public LayerSelectableChangedEvent(Object source, Layer layer, boolean isSelectable) {
		super(source, layer);
		m_isSelectable = isSelectable;
	}
	
	/*
	 *  图层是否可选 ，True表示可选
	 */
	public boolean isSelectable(){
		return m_isSelectable;
	}
}
