package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through PathLineResultNative.
 */
public class PathLineResult extends com.torrerio.data.InternalHandleDisposable {

	public PathLineResult() {
	}

	public double getCost() {
		return PathLineResultNative.jni_GetCost(getHandle());
	}

	public com.torrerio.data.GeoLine getPathLine() {
		return PathLineResultNative.jni_GetPathLine(getHandle());
	}
}
