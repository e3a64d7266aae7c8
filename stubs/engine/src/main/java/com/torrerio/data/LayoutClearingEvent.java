package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class LayoutClearingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public LayoutClearingEvent(Layouts source) {
		super(source);
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
