package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetCollectionRequireRefreshEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetCollectionRequireRefreshEvent(com.torrerio.data.DatasetImageCollection arg0) {
		super(arg0);
	}

	public DatasetCollectionRequireRefreshEvent(com.torrerio.data.DatasetGridCollection arg0) {
		super(arg0);
	}
}
