package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class WorkspaceClosingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private Workspace m_workspace;

	public WorkspaceClosingEvent(Object source) {
		super(source);
	}

	public WorkspaceClosingEvent(Object source, Workspace arg1) {
		super(source);
		m_workspace = arg1;
	}

	public Workspace getWorkspace() {
		return m_workspace;
	}
}
