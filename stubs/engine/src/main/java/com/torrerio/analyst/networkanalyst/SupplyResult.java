package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SupplyResultNative.
 */
public class SupplyResult extends com.torrerio.data.InternalHandleDisposable {

	public SupplyResult() {
	}

	public double getActualResourceValue() {
		return SupplyResultNative.jni_GetActualResourceValue(getHandle());
	}

	public double getAverageWeight() {
		return SupplyResultNative.jni_GetAverageWeight(getHandle());
	}

	public int getDemandCount() {
		return SupplyResultNative.jni_GetDemandCount(getHandle());
	}

	public int getID() {
		return SupplyResultNative.jni_GetID(getHandle());
	}

	public double getMaxWeight() {
		return SupplyResultNative.jni_GetMaxWeight(getHandle());
	}

	public double getResourceValue() {
		return SupplyResultNative.jni_GetResourceValue(getHandle());
	}

	public double getTotalWeights() {
		return SupplyResultNative.jni_GetTotalWeights(getHandle());
	}

	public SupplyCenterType getType() {
		return SupplyResultNative.jni_GetType(getHandle());
	}
}
