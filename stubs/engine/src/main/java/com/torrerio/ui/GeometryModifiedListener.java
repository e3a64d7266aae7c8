package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface GeometryModifiedListener extends java.util.EventListener {

	void geometryModified(GeometryEvent arg0);
}
