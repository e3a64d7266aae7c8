package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayoutAddedListener extends java.util.EventListener {

	void layoutAdded(LayoutAddedEvent arg0);
}
