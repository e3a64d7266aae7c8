package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolMarker3DNative.
 */
public class SymbolMarker3D extends InternalHandleDisposable {

	public SymbolMarker3D() {
	}

	public GeoModel getGeoModel() {
		return SymbolMarker3DNative.jni_GetGeoModel(getHandle());
	}
}
