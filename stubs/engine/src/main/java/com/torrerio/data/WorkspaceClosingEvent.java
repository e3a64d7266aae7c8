package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class WorkspaceClosingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public WorkspaceClosingEvent(Object source) {
		super(source);
	}

	public com.torrerio.data.Workspace getWorkspace() {
		return null;
	}
}
