package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface SceneClosedListener extends java.util.EventListener {

	void sceneClosed(SceneClosedEvent arg0);
}
