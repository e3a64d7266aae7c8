package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SourceDatasetNative.
 */
public class SourceDataset extends InternalHandleDisposable {

	public SourceDataset() {
	}
}
