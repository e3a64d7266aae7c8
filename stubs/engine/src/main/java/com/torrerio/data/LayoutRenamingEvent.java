package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class LayoutRenamingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public LayoutRenamingEvent(Layouts source, String arg1, String arg2) {
		super(source);
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
