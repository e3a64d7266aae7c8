package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface PointInputedListener extends java.util.EventListener {

	void pointInputed(PointInputedEvent arg0);
}
