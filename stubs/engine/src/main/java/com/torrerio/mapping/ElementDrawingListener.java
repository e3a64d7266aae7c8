package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ElementDrawingListener extends java.util.EventListener {

	void elementDrawing(ElementDrawingEvent arg0);
}
