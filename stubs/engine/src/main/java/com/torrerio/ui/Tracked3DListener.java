package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Tracked3DListener extends java.util.EventListener {

	void tracked(Tracked3DEvent arg0);
}
