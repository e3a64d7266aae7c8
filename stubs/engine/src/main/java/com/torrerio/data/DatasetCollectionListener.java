package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetCollectionListener extends java.util.EventListener {

	void datasetCollection(DatasetCollectionEvent arg0);
}
