package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetCollectionRemoveAllEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public DatasetCollectionRemoveAllEvent(DatasetImageCollection source, boolean arg1) {
		super(source);
		m_cancel = arg1;
	}

	public DatasetCollectionRemoveAllEvent(DatasetGridCollection source, boolean arg1) {
		super(source);
		m_cancel = arg1;
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
