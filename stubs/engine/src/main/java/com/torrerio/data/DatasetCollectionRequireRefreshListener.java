package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetCollectionRequireRefreshListener extends java.util.EventListener {

	void datasetCollectionRequireRefresh(DatasetCollectionRequireRefreshEvent arg0);
}
