package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferPreferenceNative.
 */
public class TransferPreference extends com.torrerio.data.InternalHandleDisposable {

	public TransferPreference() {
	}
}
