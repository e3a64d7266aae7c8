package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ScreenLayer3DGeometryChangedListener extends java.util.EventListener {

	void screenLayer3DGeometryChanged(ScreenLayer3DGeometryChangedEvent arg0);
}
