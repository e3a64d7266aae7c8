package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SupplyResultNative.
 */
public class SupplyResult extends com.torrerio.data.InternalHandleDisposable {

	public SupplyResult() {
	}

	public Object getActualResourceValue() {
		return SupplyResultNative.jni_GetActualResourceValue(getHandle());
	}

	public Object getAverageWeight() {
		return SupplyResultNative.jni_GetAverageWeight(getHandle());
	}

	public Object getDemandCount() {
		return SupplyResultNative.jni_GetDemandCount(getHandle());
	}

	public Object getID() {
		return SupplyResultNative.jni_GetID(getHandle());
	}

	public Object getMaxWeight() {
		return SupplyResultNative.jni_GetMaxWeight(getHandle());
	}

	public Object getResourceValue() {
		return SupplyResultNative.jni_GetResourceValue(getHandle());
	}

	public Object getTotalWeights() {
		return SupplyResultNative.jni_GetTotalWeights(getHandle());
	}

	public SupplyCenterType getType() {
		return SupplyResultNative.jni_GetType(getHandle());
	}
}
