package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through FacilityAnalystResultNative.
 */
public class FacilityAnalystResult extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalystResult() {
	}

	public double getCost() {
		return FacilityAnalystResultNative.jni_GetCost(getHandle());
	}

	public int[] getEdges() {
		return FacilityAnalystResultNative.jni_GetEdges(getHandle());
	}

	public int[] getNodes() {
		return FacilityAnalystResultNative.jni_GetNodes(getHandle());
	}
}
