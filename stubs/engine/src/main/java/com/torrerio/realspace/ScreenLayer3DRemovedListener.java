package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ScreenLayer3DRemovedListener extends java.util.EventListener {

	void screenLayer3DRemoved(ScreenLayer3DRemovedEvent arg0);
}
