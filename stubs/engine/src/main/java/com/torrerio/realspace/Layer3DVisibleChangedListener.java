package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Layer3DVisibleChangedListener extends java.util.EventListener {

	void layer3DVisibleChanged(Layer3DVisibleChangedEvent arg0);
}
