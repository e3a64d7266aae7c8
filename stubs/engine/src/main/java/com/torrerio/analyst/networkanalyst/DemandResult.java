package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through DemandResultNative.
 */
public class DemandResult extends com.torrerio.data.InternalHandleDisposable {

	public DemandResult() {
	}

	public int getActualResourceValue() {
		return DemandResultNative.jni_GetActualResourceValue(getHandle());
	}

	public int getID() {
		return DemandResultNative.jni_GetID(getHandle());
	}

	public Object getSupplyCenterID() {
		return DemandResultNative.jni_GetSupplyCenterID(getHandle());
	}

	public boolean isEdge() {
		return DemandResultNative.jni_IsEdge(getHandle());
	}
}
