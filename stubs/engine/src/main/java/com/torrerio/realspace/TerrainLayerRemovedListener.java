package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface TerrainLayerRemovedListener extends java.util.EventListener {

	void terrainLayerRemoved(TerrainLayerRemovedEvent arg0);
}
