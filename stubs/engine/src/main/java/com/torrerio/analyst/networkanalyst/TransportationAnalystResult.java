package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * TransportationAnalystResultNative.
 */
public class TransportationAnalystResult extends com.torrerio.data.InternalHandleDisposable {

	public TransportationAnalystResult() {
	}

	public int[][] getEdges() {
		return TransportationAnalystResultNative.jni_GetEdges(getHandle());
	}

	public int[][] getNodes() {
		return TransportationAnalystResultNative.jni_GetNodes(getHandle());
	}

	public PathGuide[] getPathGuides() {
		return TransportationAnalystResultNative.jni_GetPathGuides(getHandle());
	}

	public com.torrerio.data.GeoLineM[] getRoutes() {
		return TransportationAnalystResultNative.jni_GetRoutes(getHandle());
	}

	public int[][] getStopIndexes() {
		return TransportationAnalystResultNative.jni_GetStopIndexes(getHandle());
	}

	public double[][] getStopWeights() {
		return TransportationAnalystResultNative.jni_GetStopWeights(getHandle());
	}

	public double[] getWeights() {
		return TransportationAnalystResultNative.jni_GetWeights(getHandle());
	}
}
