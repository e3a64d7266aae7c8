package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetGroupItemRemovingListener extends java.util.EventListener {

	void datasetGroupItemRemoving(DatasetGroupItemRemovingEvent arg0);
}
