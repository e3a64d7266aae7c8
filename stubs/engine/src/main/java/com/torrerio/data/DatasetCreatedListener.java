package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetCreatedListener extends java.util.EventListener {

	void datasetCreated(com.torrerio.data.DatasetCreatedEvent arg0);

	void datasourceCreated(com.torrerio.data.DatasourceCreatedEvent arg0);

	void datasourceOpened(com.torrerio.data.DatasourceOpenedEvent arg0);
}
