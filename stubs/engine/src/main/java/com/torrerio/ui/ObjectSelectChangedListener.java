package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ObjectSelectChangedListener extends java.util.EventListener {

	void objectSelectChanged(ObjectSelectChangedEvent arg0);
}
