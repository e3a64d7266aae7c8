package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface RedoneListener extends java.util.EventListener {

	void redone(java.util.EventObject arg0);
}
