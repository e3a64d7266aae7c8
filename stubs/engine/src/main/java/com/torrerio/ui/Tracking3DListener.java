package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Tracking3DListener extends java.util.EventListener {

	void tracking(Tracking3DEvent arg0);
}
