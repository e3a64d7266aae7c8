package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapRenamingListener extends java.util.EventListener {

	void mapRenaming(MapRenamingEvent arg0);
}
