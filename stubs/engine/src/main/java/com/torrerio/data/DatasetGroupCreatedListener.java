package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetGroupCreatedListener extends java.util.EventListener {

	void datasetGroupCreated(com.torrerio.data.DatasetGroupCreatedEvent arg0);
}
