package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Layer3DRemovedListener extends java.util.EventListener {

	void layer3DRemoved(Layer3DRemovedEvent arg0);
}
