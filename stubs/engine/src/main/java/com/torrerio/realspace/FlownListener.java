package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface FlownListener extends java.util.EventListener {

	void flown(FlownEvent arg0);
}
