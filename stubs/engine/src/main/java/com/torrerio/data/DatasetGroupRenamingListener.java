package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetGroupRenamingListener extends java.util.EventListener {

	void datasetGroupRenaming(DatasetGroupRenamingEvent arg0);
}
