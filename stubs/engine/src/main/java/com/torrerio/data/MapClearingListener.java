package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapClearingListener extends java.util.EventListener {

	void mapClearing(com.torrerio.data.MapClearingEvent arg0);
}
