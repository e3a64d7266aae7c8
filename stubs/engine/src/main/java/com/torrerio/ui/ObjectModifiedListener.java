package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ObjectModifiedListener extends java.util.EventListener {

	void objectModifiedChanged(ObjectModifiedEvent arg0);
}
