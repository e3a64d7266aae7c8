package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through SupplyCenterNative.
 */
public class SupplyCenter extends com.torrerio.data.InternalHandleDisposable {

	public SupplyCenter() {
	}
}
