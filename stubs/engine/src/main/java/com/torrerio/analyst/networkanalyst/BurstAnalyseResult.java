package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through BurstAnalyseResultNative.
 */
public class BurstAnalyseResult extends com.torrerio.data.InternalHandleDisposable {

	public BurstAnalyseResult() {
	}

	public int[] getCriticalNodes() {
		return BurstAnalyseResultNative.jni_GetCriticalNodes(getHandle());
	}

	public int[] getEdges() {
		return BurstAnalyseResultNative.jni_GetEdges(getHandle());
	}

	public int[] getNormalNodes() {
		return BurstAnalyseResultNative.jni_GetNormalNodes(getHandle());
	}
}
