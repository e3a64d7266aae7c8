package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasourceClosedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasourceClosedEvent(com.torrerio.data.Datasources arg0, com.torrerio.data.Datasource arg1, String arg2, int arg3) {
		super(arg0);
	}
}
