/*
 * Carries a layer and the visibility it changed to, along with the source passed to LayerEvent.
 */
package com.torrerio.mapping;

/**
 * 图层可见性被改变事件的信息。
 */
public class LayerVisibleChangedEvent extends LayerEvent {
	private boolean m_isVisible;
	public LayerVisibleChangedEvent(Object source, Layer layer,
			boolean isVisible) {
		super(source, layer);
		this.m_isVisible = isVisible;
	}
	public boolean isVisible(){
		return m_isVisible;
	}
}
