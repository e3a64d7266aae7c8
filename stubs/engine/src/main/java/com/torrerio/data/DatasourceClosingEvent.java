package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasourceClosingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private boolean m_cancel;

	public DatasourceClosingEvent(com.torrerio.data.Datasources arg0, com.torrerio.data.Datasource arg1, boolean arg2) {
		super(arg0);
		m_cancel = arg2;
	}

	public boolean getCancel() {
		return m_cancel;
	}
}
