package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface TrackedListener extends java.util.EventListener {

	void tracked(TrackedEvent arg0);
}
