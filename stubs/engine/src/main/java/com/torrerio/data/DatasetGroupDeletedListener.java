package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetGroupDeletedListener extends java.util.EventListener {

	void datasetGroupDeleted(DatasetGroupDeletedEvent arg0);
}
