package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerVisibleChangedListener extends java.util.EventListener {

	void visibleChanged(LayerVisibleChangedEvent arg0);
}
