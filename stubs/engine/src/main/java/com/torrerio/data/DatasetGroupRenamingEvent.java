package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetGroupRenamingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public DatasetGroupRenamingEvent(DatasetGroup source, String arg1, String arg2, boolean arg3) {
		super(source);
		m_cancel = arg3;
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
