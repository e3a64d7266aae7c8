package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through ServiceAreaResultNative.
 */
public class ServiceAreaResult extends TransportationAnalystResult {

	public ServiceAreaResult() {
	}

	public com.torrerio.data.GeoRegion[] getServiceRegions() {
		return ServiceAreaResultNative.jni_GetServiceRegions(getHandle());
	}

	public int[] getServiceRouteCounts() {
		return ServiceAreaResultNative.jni_GetServiceRouteCounts(getHandle());
	}
}
