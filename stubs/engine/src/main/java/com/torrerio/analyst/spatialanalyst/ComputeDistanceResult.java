package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through ComputeDistanceResultNative.
 */
public class ComputeDistanceResult extends com.torrerio.data.InternalHandleDisposable {

	public ComputeDistanceResult() {
	}

	public double getDistance() {
		return ComputeDistanceResultNative.jni_GetDistance(getHandle());
	}

	public int[] getReferenceGeometryIDs() {
		return ComputeDistanceResultNative.jni_GetReferenceGeometryIDs(getHandle());
	}

	public int getSourceGeometryID() {
		return ComputeDistanceResultNative.jni_GetSourceGeometryID(getHandle());
	}
}
