package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface SceneOpenedListener extends java.util.EventListener {

	void sceneOpened(SceneOpenedEvent arg0);
}
