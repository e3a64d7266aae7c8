package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolMarkerStrokeNative.
 */
public class SymbolMarkerStroke extends com.torrerio.data.InternalHandleDisposable {

	public SymbolMarkerStroke() {
	}

	public com.torrerio.data.Material getMaterial() {
		return SymbolMarkerStrokeNative.jni_GetMaterial(getHandle());
	}
}
