package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerSnapableChangedListener extends java.util.EventListener {

	void snapableChanged(LayerSnapableChangedEvent arg0);
}
