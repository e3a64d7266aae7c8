package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface EditHandleMoveListener extends java.util.EventListener {

	void editHandleMove(EditHandleEvent arg0);
}
