package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapOpenedListener extends java.util.EventListener {

	void mapOpened(MapOpenedEvent arg0);
}
