package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetGroupDeletingEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetGroupDeletingEvent(com.torrerio.data.DatasetGroups arg0, String arg1, boolean arg2) {
		super(arg0);
	}

	public boolean isCancel() {
		return false;
	}
}
