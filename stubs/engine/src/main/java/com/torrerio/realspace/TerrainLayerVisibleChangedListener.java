package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface TerrainLayerVisibleChangedListener extends java.util.EventListener {

	void visibleChanged(TerrainLayerVisibleChangedEvent arg0);
}
