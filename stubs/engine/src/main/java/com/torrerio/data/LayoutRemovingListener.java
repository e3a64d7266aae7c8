package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayoutRemovingListener extends java.util.EventListener {

	void layoutRemoving(LayoutRemovingEvent arg0);
}
