package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface GeometryDeletingListener extends java.util.EventListener {

	void geometryDeleting(GeometryEvent arg0);
}
