package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapAddedListener extends java.util.EventListener {

	void mapAdded(MapAddedEvent arg0);
}
