package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class WorkspaceClosingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private com.torrerio.data.Workspace m_workspace;

	public WorkspaceClosingEvent(Object source) {
		super(source);
	}

	public WorkspaceClosingEvent(Object arg0, com.torrerio.data.Workspace arg1) {
		super(arg0);
		m_workspace = arg1;
	}

	public com.torrerio.data.Workspace getWorkspace() {
		return m_workspace;
	}
}
