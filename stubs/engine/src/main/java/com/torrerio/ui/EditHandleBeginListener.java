package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface EditHandleBeginListener extends java.util.EventListener {

	void editHandleBegin(EditHandleEvent arg0);
}
