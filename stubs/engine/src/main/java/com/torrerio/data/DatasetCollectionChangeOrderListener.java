package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface DatasetCollectionChangeOrderListener extends java.util.EventListener {

	void datasetCollectionChangeOrder(com.torrerio.data.DatasetCollectionChangeOrderEvent arg0);
}
