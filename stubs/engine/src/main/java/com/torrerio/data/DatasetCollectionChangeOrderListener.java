package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetCollectionChangeOrderListener extends java.util.EventListener {

	void datasetCollectionChangeOrder(DatasetCollectionChangeOrderEvent arg0);
}
