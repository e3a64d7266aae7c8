package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetCreatedListener extends java.util.EventListener {

	void datasetCreated(DatasetCreatedEvent arg0);

	void datasourceCreated(DatasourceCreatedEvent arg0);

	void datasourceOpened(DatasourceOpenedEvent arg0);
}
