package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface GeometryDeletedListener extends java.util.EventListener {

	void geometryDeleted(com.torrerio.ui.GeometryEvent arg0);
}
