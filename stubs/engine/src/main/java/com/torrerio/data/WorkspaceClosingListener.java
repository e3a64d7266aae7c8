package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface WorkspaceClosingListener extends java.util.EventListener {

	void workspaceClosed(com.torrerio.data.WorkspaceClosedEvent arg0);

	void workspaceClosing(com.torrerio.data.WorkspaceClosingEvent arg0);

	void workspaceOpened(com.torrerio.data.WorkspaceOpenedEvent arg0);
}
