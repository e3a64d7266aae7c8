package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasourceAliasModifiedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasourceAliasModifiedEvent(Datasources source, Datasource arg1) {
		super(source);
	}
}
