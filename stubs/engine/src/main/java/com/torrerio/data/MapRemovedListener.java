package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapRemovedListener extends java.util.EventListener {

	void mapRemoved(MapRemovedEvent arg0);
}
