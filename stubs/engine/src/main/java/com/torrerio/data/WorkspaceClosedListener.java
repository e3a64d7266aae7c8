package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface WorkspaceClosedListener extends java.util.EventListener {

	void workspaceClosed(WorkspaceClosedEvent arg0);
}
