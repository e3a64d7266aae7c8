package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapClearingListener extends java.util.EventListener {

	void mapClearing(MapClearingEvent arg0);
}
