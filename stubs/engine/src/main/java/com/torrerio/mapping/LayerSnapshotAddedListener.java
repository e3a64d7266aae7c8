package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerSnapshotAddedListener extends java.util.EventListener {

	void layerSnapshotAdded(LayerSnapshotAddedEvent arg0);
}
