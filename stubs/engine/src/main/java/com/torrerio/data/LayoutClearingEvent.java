package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class LayoutClearingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public LayoutClearingEvent(com.torrerio.data.Layouts arg0) {
		super(arg0);
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
