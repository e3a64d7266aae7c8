package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface StatusChangedListener extends java.util.EventListener {

	void statusChanged(StatusChangedEvent arg0);
}
