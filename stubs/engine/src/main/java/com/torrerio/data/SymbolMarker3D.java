package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through SymbolMarker3DNative.
 */
public class SymbolMarker3D extends com.torrerio.data.InternalHandleDisposable {

	public SymbolMarker3D() {
	}

	public com.torrerio.data.GeoModel getGeoModel() {
		return SymbolMarker3DNative.jni_GetGeoModel(getHandle());
	}
}
