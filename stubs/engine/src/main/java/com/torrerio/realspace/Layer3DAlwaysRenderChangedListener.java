package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Layer3DAlwaysRenderChangedListener extends java.util.EventListener {

	void layer3DAlwaysRenderChanged(Layer3DAlwaysRenderChangedEvent arg0);
}
