package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayoutClearedListener extends java.util.EventListener {

	void layoutCleared(LayoutClearedEvent arg0);
}
