package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ValueChangedListener extends java.util.EventListener {

	void valueChanged(ValueChangedEvent arg0);
}
