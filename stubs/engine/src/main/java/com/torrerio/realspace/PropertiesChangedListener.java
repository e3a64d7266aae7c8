package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface PropertiesChangedListener extends java.util.EventListener {

	void propertiesChanged(PropertiesChangedEvent arg0);
}
