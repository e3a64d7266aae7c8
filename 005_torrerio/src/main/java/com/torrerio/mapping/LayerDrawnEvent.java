/*
 * Event for a layer that has been drawn, optionally carrying the MapPainter that drew it; without
 * one, getPainter returns null.
 */
package com.torrerio.mapping;

public class LayerDrawnEvent extends LayerEvent {

	private MapPainter m_painter = null;

	public LayerDrawnEvent(Object source, Layer layer) {
		super(source, layer);
	}

	public LayerDrawnEvent(Object source, Layer layer, MapPainter painter) {
		super(source, layer);
		m_painter = painter;
	}

	public MapPainter getPainter() {
		return m_painter;
	}
}
