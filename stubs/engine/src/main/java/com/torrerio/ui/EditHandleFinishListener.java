package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface EditHandleFinishListener extends java.util.EventListener {

	void editHandleFinish(EditHandleEvent arg0);
}
