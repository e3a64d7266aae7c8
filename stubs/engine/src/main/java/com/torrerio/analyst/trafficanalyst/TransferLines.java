package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferLinesNative.
 */
public class TransferLines extends com.torrerio.data.InternalHandleDisposable {

	public TransferLines() {
	}

	public int getCount() {
		return TransferLinesNative.jni_GetCount(getHandle());
	}

	public TransferLine get(int arg0) {
		return TransferLinesNative.jni_Get(getHandle(), arg0);
	}
}
