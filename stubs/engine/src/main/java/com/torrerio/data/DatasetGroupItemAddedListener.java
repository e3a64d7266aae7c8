package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetGroupItemAddedListener extends java.util.EventListener {

	void datasetGroupItemAdded(DatasetGroupItemAddedEvent arg0);
}
