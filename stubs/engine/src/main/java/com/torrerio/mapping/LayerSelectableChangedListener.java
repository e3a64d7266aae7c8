package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerSelectableChangedListener extends java.util.EventListener {

	void selectableChanged(LayerSelectableChangedEvent arg0);
}
