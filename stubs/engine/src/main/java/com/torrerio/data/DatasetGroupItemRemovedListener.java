package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetGroupItemRemovedListener extends java.util.EventListener {

	void datasetGroupItemRemoved(DatasetGroupItemRemovedEvent arg0);
}
