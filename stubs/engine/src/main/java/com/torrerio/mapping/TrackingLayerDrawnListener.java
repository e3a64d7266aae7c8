package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface TrackingLayerDrawnListener extends java.util.EventListener {

	void trackingLayerDrawn(TrackingLayerDrawnEvent arg0);
}
