package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetCollectionChangeOrderEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetCollectionChangeOrderEvent(com.torrerio.data.DatasetImageCollection arg0, String arg1, int arg2, int arg3) {
		super(arg0);
	}

	public DatasetCollectionChangeOrderEvent(com.torrerio.data.DatasetGridCollection arg0, String arg1, int arg2, int arg3) {
		super(arg0);
	}
}
