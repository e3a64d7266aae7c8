package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetCollectionChangeOrderEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetCollectionChangeOrderEvent(DatasetImageCollection source, String arg1, int arg2, int arg3) {
		super(source);
	}

	public DatasetCollectionChangeOrderEvent(DatasetGridCollection source, String arg1, int arg2, int arg3) {
		super(source);
	}
}
