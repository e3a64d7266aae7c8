package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerGroupRemovedListener extends java.util.EventListener {

	void layerGroupRemoved(LayerGroupRemovedEvent arg0);
}
