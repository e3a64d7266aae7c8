package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayoutRenamedListener extends java.util.EventListener {

	void layoutRenamed(LayoutRenamedEvent arg0);
}
