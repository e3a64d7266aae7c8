package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ScreenLayer3DVisibleChangedListener extends java.util.EventListener {

	void visibleChanged(ScreenLayer3DVisibleChangedEvent arg0);
}
