package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface UndoneListener extends java.util.EventListener {

	void undone(java.util.EventObject arg0);
}
