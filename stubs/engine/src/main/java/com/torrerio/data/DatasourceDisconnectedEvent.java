package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasourceDisconnectedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private Datasource m_datasource;

	public DatasourceDisconnectedEvent(Object source) {
		super(source);
	}

	public DatasourceDisconnectedEvent(Object source, Datasource arg1) {
		super(source);
		m_datasource = arg1;
	}

	public Datasource getDatasource() {
		return m_datasource;
	}
}
