package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Layer3DAddedListener extends java.util.EventListener {

	void layer3DAdded(Layer3DAddedEvent arg0);
}
