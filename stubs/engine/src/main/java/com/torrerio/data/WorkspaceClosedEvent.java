package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class WorkspaceClosedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public WorkspaceClosedEvent(Object source) {
		super(source);
	}
}
