package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetGroupDeletingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public DatasetGroupDeletingEvent(DatasetGroups source, String arg1, boolean arg2) {
		super(source);
		m_cancel = arg2;
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
