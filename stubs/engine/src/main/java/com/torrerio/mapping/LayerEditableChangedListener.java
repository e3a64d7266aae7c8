package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerEditableChangedListener extends java.util.EventListener {

	void editableChanged(LayerEditableChangedEvent arg0);
}
