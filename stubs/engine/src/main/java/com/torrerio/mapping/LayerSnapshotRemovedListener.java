package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerSnapshotRemovedListener extends java.util.EventListener {

	void layerSnapshotRemoved(LayerSnapshotRemovedEvent arg0);
}
