package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class DatasetCollectionRequireRefreshEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public DatasetCollectionRequireRefreshEvent(DatasetImageCollection source) {
		super(source);
	}

	public DatasetCollectionRequireRefreshEvent(DatasetGridCollection source) {
		super(source);
	}
}
