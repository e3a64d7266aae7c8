package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class MapRemovingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public MapRemovingEvent(Maps source, String arg1) {
		super(source);
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
