package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ActionChangedListener extends java.util.EventListener {

	void actionChanged(ActionChangedEvent arg0);
}
