package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasourceClosedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasourceClosedEvent(Datasources source, Datasource arg1, String arg2, int arg3) {
		super(source);
	}
}
