package com.torrerio.ui;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface ActionCursorChangingListener extends java.util.EventListener {

	void actionCursorChanging(ActionCursorChangingEvent arg0);
}
