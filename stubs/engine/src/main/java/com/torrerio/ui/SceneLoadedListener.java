package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface SceneLoadedListener extends java.util.EventListener {

	void sceneLoaded(SceneLoadedEvent arg0);
}
