package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface TimePositionChangedListener extends java.util.EventListener {

	void timePositionChanged(TimePositionChangedEvent arg0);
}
