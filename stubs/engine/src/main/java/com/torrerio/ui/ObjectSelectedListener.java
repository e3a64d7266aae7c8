package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ObjectSelectedListener extends java.util.EventListener {

	void objectSelected(ObjectSelectedEvent arg0);
}
