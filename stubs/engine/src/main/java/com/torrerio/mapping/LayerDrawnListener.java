package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerDrawnListener extends java.util.EventListener {

	void layerDrawn(LayerDrawnEvent arg0);
}
