package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapDrawContinuingListener extends java.util.EventListener {

	void mapDrawContinuing(MapDrawContinuingEvent arg0);
}
