package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ScreenLayer3DClearedListener extends java.util.EventListener {

	void screenLayer3DCleared(ScreenLayer3DClearedEvent arg0);
}
