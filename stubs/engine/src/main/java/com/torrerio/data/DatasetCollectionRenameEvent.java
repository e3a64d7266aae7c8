package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetCollectionRenameEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public DatasetCollectionRenameEvent(com.torrerio.data.DatasetImageCollection arg0, String arg1, String arg2, boolean arg3) {
		super(arg0);
		m_cancel = arg3;
	}

	public DatasetCollectionRenameEvent(com.torrerio.data.DatasetGridCollection arg0, String arg1, String arg2, boolean arg3) {
		super(arg0);
		m_cancel = arg3;
	}

	public boolean isCancel() {
		return m_cancel;
	}
}
