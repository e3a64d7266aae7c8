package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SupplyCentersNative.
 */
public class SupplyCenters extends com.torrerio.data.InternalHandleDisposable {

	public SupplyCenters() {
	}

	public void add(SupplyCenter arg0) {
		SupplyCentersNative.jni_Add(getHandle(), arg0);
	}
}
