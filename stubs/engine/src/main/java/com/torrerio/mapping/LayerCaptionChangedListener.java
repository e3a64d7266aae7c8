package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerCaptionChangedListener extends java.util.EventListener {

	void captionChanged(LayerCaptionChangedEvent arg0);
}
