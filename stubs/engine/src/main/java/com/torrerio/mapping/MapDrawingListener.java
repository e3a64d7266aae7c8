package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface MapDrawingListener extends java.util.EventListener {

	void mapDrawing(MapDrawingEvent arg0);
}
