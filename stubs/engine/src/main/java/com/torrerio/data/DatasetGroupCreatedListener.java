package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetGroupCreatedListener extends java.util.EventListener {

	void datasetGroupCreated(DatasetGroupCreatedEvent arg0);
}
