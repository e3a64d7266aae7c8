package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayoutRenamingListener extends java.util.EventListener {

	void layoutRenaming(LayoutRenamingEvent arg0);
}
