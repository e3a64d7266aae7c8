package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayoutClearingListener extends java.util.EventListener {

	void layoutClearing(LayoutClearingEvent arg0);
}
