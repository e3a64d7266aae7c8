package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasourceDisconnectedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasourceDisconnectedEvent(Object source) {
		super(source);
	}

	public com.torrerio.data.Datasource getDatasource() {
		return null;
	}
}
