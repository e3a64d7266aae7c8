package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface WorkspaceClosingListener extends java.util.EventListener {

	void workspaceClosing(WorkspaceClosingEvent arg0);
}
