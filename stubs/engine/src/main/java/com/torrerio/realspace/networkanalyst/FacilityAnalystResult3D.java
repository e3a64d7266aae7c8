package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * FacilityAnalystResult3DNative.
 */
public class FacilityAnalystResult3D extends com.torrerio.data.InternalHandleDisposable {

	public FacilityAnalystResult3D() {
	}

	public double getCost() {
		return FacilityAnalystResult3DNative.jni_GetCost(getHandle());
	}

	public int[] getEdges() {
		return FacilityAnalystResult3DNative.jni_GetEdges(getHandle());
	}

	public int[] getNodes() {
		return FacilityAnalystResult3DNative.jni_GetNodes(getHandle());
	}
}
