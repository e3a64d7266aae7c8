package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LayerExtensionBaseCreatedListener extends java.util.EventListener {

	void layerExtensionBaseCreated(LayerExtensionBaseCreatedEvent arg0);
}
