package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface WorkspaceClosingListener extends java.util.EventListener {

	void workspaceClosed(WorkspaceClosedEvent arg0);

	void workspaceClosing(WorkspaceClosingEvent arg0);

	void workspaceOpened(WorkspaceOpenedEvent arg0);
}
