package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through LocationAnalystResultNative.
 */
public class LocationAnalystResult extends com.torrerio.data.InternalHandleDisposable {

	public LocationAnalystResult() {
	}

	public DemandResult[] getDemandResults() {
		return LocationAnalystResultNative.jni_GetDemandResults(getHandle());
	}

	public SupplyResult[] getSupplyResults() {
		return LocationAnalystResultNative.jni_GetSupplyResults(getHandle());
	}
}
