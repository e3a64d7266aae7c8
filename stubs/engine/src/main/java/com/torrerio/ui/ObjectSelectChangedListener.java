package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ObjectSelectChangedListener extends java.util.EventListener {

	void objectSelectChanged(com.torrerio.ui.ObjectSelectChangedEvent arg0);
}
