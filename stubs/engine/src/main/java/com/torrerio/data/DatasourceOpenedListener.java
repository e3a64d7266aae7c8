package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasourceOpenedListener extends java.util.EventListener {

	void datasourceOpened(DatasourceOpenedEvent arg0);
}
