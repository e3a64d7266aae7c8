package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapClosedListener extends java.util.EventListener {

	void mapClosed(MapClosedEvent arg0);
}
