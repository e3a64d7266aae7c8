package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferSolutionNative.
 */
public class TransferSolution extends com.torrerio.data.InternalHandleDisposable {

	public TransferSolution() {
	}

	public int getTransferTime() {
		return TransferSolutionNative.jni_GetTransferTime(getHandle());
	}

	public TransferLines get(int arg0) {
		return TransferSolutionNative.jni_Get(getHandle(), arg0);
	}
}
