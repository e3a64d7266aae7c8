package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetCollectionRemoveAllListener extends java.util.EventListener {

	void datasetCollectionRemoveAll(DatasetCollectionRemoveAllEvent arg0);
}
