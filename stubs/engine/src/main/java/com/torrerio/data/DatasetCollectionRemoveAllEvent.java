package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetCollectionRemoveAllEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public DatasetCollectionRemoveAllEvent(com.torrerio.data.DatasetImageCollection arg0, boolean arg1) {
		super(arg0);
		m_cancel = arg1;
	}

	public DatasetCollectionRemoveAllEvent(com.torrerio.data.DatasetGridCollection arg0, boolean arg1) {
		super(arg0);
		m_cancel = arg1;
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
