package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolMarkerNative.
 */
public class SymbolMarker extends Symbol {

	public SymbolMarker() {
	}

	public int computeSymbolSize(int size) {
		return SymbolMarkerNative.jni_ComputeSymbolSize(getHandle(), size);
	}

	public void setOrigin(java.awt.Point value) {
		SymbolMarkerNative.jni_SetOrigin(getHandle(), value);
	}

	public java.awt.Point getOrigin() {
		return SymbolMarkerNative.jni_GetOrigin(getHandle());
	}

	public SymbolMarkerStroke get(int arg0) {
		return SymbolMarkerNative.jni_Get(getHandle(), arg0);
	}
}
