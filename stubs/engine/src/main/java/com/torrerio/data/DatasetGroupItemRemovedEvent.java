package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetGroupItemRemovedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetGroupItemRemovedEvent(DatasetGroup source, String arg1) {
		super(source);
	}
}
