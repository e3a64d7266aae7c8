package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface GeometryDeletedListener extends java.util.EventListener {

	void geometryDeleted(GeometryEvent arg0);
}
