package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface TrackingLayerDrawingListener extends java.util.EventListener {

	void trackingLayerDrawing(TrackingLayerDrawingEvent arg0);
}
