package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface WorkspaceOpenedListener extends java.util.EventListener {

	void workspaceOpened(WorkspaceOpenedEvent arg0);
}
