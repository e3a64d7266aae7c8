package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ScreenLayer3DTagChangedListener extends java.util.EventListener {

	void screenLayer3DTagChanged(ScreenLayer3DTagChangedEvent arg0);
}
