package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface TerrainLayerAddedListener extends java.util.EventListener {

	void terrainLayerAdded(TerrainLayerAddedEvent arg0);
}
