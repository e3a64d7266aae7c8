package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface Layer3DEditableChangedListener extends java.util.EventListener {

	void Layer3DEditableChanged(Layer3DEditableChangedEvent arg0);
}
