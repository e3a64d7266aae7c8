package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface SteppedListener extends java.util.EventListener {

	void stepped(SteppedEvent arg0);
}
