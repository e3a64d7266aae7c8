package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapDrawnListener extends java.util.EventListener {

	void mapDrawn(MapDrawnEvent arg0);
}
