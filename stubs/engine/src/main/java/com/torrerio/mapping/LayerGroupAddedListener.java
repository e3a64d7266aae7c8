package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerGroupAddedListener extends java.util.EventListener {

	void layerGroupAdded(LayerGroupAddedEvent arg0);
}
