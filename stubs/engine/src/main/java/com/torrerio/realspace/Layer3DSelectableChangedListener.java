package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Layer3DSelectableChangedListener extends java.util.EventListener {

	void layer3DSelectableChanged(Layer3DSelectableChangedEvent arg0);
}
