package com.torrerio.analyst.trafficanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TransferSolutionsNative.
 */
public class TransferSolutions extends com.torrerio.data.InternalHandleDisposable {

	public TransferSolutions() {
	}

	public int getCount() {
		return TransferSolutionsNative.jni_GetCount(getHandle());
	}

	public TransferSolution get(int arg0) {
		return TransferSolutionsNative.jni_Get(getHandle(), arg0);
	}
}
