package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasourceClosedListener extends java.util.EventListener {

	void datasourceClosed(DatasourceClosedEvent arg0);
}
