package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayoutRemovedListener extends java.util.EventListener {

	void layoutRemoved(LayoutRemovedEvent arg0);
}
