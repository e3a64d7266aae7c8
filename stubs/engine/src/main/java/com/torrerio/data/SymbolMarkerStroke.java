package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolMarkerStrokeNative.
 */
public class SymbolMarkerStroke extends InternalHandleDisposable {

	public SymbolMarkerStroke() {
	}

	public Material getMaterial() {
		return SymbolMarkerStrokeNative.jni_GetMaterial(getHandle());
	}
}
