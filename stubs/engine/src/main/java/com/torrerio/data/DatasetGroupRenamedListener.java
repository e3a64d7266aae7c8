package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetGroupRenamedListener extends java.util.EventListener {

	void datasetGroupRenamed(DatasetGroupRenamedEvent arg0);
}
