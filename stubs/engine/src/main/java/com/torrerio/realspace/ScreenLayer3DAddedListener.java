package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ScreenLayer3DAddedListener extends java.util.EventListener {

	void screenLayer3DAdded(ScreenLayer3DAddedEvent arg0);
}
