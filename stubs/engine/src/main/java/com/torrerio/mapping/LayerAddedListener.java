package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerAddedListener extends java.util.EventListener {

	void layerAdded(LayerAddedEvent arg0);
}
