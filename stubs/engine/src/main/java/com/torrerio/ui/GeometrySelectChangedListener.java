package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface GeometrySelectChangedListener extends java.util.EventListener {

	void geometrySelectChanged(GeometrySelectChangedEvent arg0);
}
