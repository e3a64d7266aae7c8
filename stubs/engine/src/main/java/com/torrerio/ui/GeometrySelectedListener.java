package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface GeometrySelectedListener extends java.util.EventListener {

	void geometrySelected(GeometrySelectedEvent arg0);
}
