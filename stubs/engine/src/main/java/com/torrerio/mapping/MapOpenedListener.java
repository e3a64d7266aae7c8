package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapOpenedListener extends java.util.EventListener {

	void mapOpened(com.torrerio.mapping.MapOpenedEvent arg0);
}
