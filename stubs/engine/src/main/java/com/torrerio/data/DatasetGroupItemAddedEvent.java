package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetGroupItemAddedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetGroupItemAddedEvent(DatasetGroup source, String arg1) {
		super(source);
	}
}
