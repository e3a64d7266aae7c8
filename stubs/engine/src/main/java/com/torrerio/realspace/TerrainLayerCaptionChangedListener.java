package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface TerrainLayerCaptionChangedListener extends java.util.EventListener {

	void captionChanged(TerrainLayerCaptionChangedEvent arg0);
}
