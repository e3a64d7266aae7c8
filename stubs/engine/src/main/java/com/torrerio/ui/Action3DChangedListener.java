package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Action3DChangedListener extends java.util.EventListener {

	void actionChanged(Action3DChangedEvent arg0);
}
