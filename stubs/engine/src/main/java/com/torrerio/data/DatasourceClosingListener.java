package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasourceClosingListener extends java.util.EventListener {

	void datasourceClosing(DatasourceClosingEvent arg0);
}
