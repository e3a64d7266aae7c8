package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerRemovedListener extends java.util.EventListener {

	void layerRemoved(LayerRemovedEvent arg0);
}
