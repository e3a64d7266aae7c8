package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasourceAliasModifiedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasourceAliasModifiedEvent(com.torrerio.data.Datasources arg0, com.torrerio.data.Datasource arg1) {
		super(arg0);
	}
}
