package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ScreenLayer3DSelectedIndexChangedListener extends java.util.EventListener {

	void screenLayer3DSelectedIndexChanged(ScreenLayer3DSelectedIndexChangedEvent arg0);
}
