package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerDrawingListener extends java.util.EventListener {

	void layerDrawing(LayerDrawingEvent arg0);
}
