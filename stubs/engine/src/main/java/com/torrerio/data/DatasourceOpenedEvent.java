package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasourceOpenedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	private com.torrerio.data.Datasource m_datasource;

	public DatasourceOpenedEvent(com.torrerio.data.Datasources arg0, com.torrerio.data.Datasource arg1) {
		super(arg0);
		m_datasource = arg1;
	}

	public com.torrerio.data.Datasource getDatasource() {
		return m_datasource;
	}
}
