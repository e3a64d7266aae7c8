package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetCollectionRenameListener extends java.util.EventListener {

	void datasetCollectionRename(DatasetCollectionRenameEvent arg0);
}
