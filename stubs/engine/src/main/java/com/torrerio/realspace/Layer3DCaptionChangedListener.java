package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Layer3DCaptionChangedListener extends java.util.EventListener {

	void Layer3DCaptionChanged(Layer3DCaptionChangedEvent arg0);
}
