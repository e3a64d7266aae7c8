package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapRemovingListener extends java.util.EventListener {

	void mapRemoving(MapRemovingEvent arg0);
}
