package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetGroupDeletingListener extends java.util.EventListener {

	void datasetGroupDeleting(DatasetGroupDeletingEvent arg0);
}
