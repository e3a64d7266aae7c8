package com.torrerio.iobjects.cache;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

/**
 * Stand-in for the engine family's vector tile server: the bridge to the native library; every
 * method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CacheServerNative {
	private CacheServerNative() {
	}

	public static native long jni_New(long layerHandle, int globalBoundMode);

	public static native Envelope jni_GetGlobalBounds(long handle);

	public static native double[] jni_GetScaleDenominator(long handle);

	public static native byte[] jni_GetTile(long handle, Coordinate tileIndex);

	public static native void jni_BuildStyle(long handle, String outputPath);
}
