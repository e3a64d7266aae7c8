package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapClearedListener extends java.util.EventListener {

	void mapCleared(MapClearedEvent arg0);
}
