package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetDeletedAllEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetDeletedAllEvent(Object source) {
		super(source);
	}
}
