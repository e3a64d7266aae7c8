package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through ServiceAreaResultNative.
 */
public class ServiceAreaResult extends com.torrerio.data.InternalHandleDisposable {

	public ServiceAreaResult() {
	}

	public int[][] getEdges() {
		return ServiceAreaResultNative.jni_GetEdges(getHandle());
	}

	public int[][] getNodes() {
		return ServiceAreaResultNative.jni_GetNodes(getHandle());
	}

	public Object getRoutes() {
		return ServiceAreaResultNative.jni_GetRoutes(getHandle());
	}

	public com.torrerio.data.GeoRegion[] getServiceRegions() {
		return ServiceAreaResultNative.jni_GetServiceRegions(getHandle());
	}

	public Object getServiceRouteCounts() {
		return ServiceAreaResultNative.jni_GetServiceRouteCounts(getHandle());
	}
}
