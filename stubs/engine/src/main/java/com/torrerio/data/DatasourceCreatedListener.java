package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasourceCreatedListener extends java.util.EventListener {

	void datasourceCreated(DatasourceCreatedEvent arg0);
}
