package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetDeletedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetDeletedEvent(Object source) {
		super(source);
	}
}
