package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetGroupDeletedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetGroupDeletedEvent(DatasetGroups source, String arg1) {
		super(source);
	}
}
