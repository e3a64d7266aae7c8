package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface GeometryModifyingListener extends java.util.EventListener {

	void geometryModifying(GeometryEvent arg0);
}
