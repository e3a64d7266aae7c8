package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface GeometryAddedListener extends java.util.EventListener {

	void geometryAdded(GeometryEvent arg0);
}
