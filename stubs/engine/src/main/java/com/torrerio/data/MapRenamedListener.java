package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapRenamedListener extends java.util.EventListener {

	void mapRenamed(MapRenamedEvent arg0);
}
