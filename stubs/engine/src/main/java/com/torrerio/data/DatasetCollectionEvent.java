package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetCollectionEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public DatasetCollectionEvent(DatasetImageCollection source, String arg1, int arg2, boolean arg3) {
		super(source);
		m_cancel = arg3;
	}

	public DatasetCollectionEvent(DatasetGridCollection source, String arg1, int arg2, boolean arg3) {
		super(source);
		m_cancel = arg3;
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
