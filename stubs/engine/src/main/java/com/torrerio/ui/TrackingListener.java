package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface TrackingListener extends java.util.EventListener {

	void tracking(TrackingEvent arg0);
}
