package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolMarker3DNative {
	private SymbolMarker3DNative() {
	}

	public static native GeoModel jni_GetGeoModel(long handle);
}
