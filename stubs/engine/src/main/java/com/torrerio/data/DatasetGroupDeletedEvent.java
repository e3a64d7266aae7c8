package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetGroupDeletedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetGroupDeletedEvent(com.torrerio.data.DatasetGroups arg0, String arg1) {
		super(arg0);
	}
}
