package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetGroupDeletingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public DatasetGroupDeletingEvent(com.torrerio.data.DatasetGroups arg0, String arg1, boolean arg2) {
		super(arg0);
		m_cancel = arg2;
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
