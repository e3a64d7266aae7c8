package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BufferAnalystGeometryNative {
	private BufferAnalystGeometryNative() {
	}

	public static native com.torrerio.data.Geometry jni_CreateBuffer(com.torrerio.data.Geometry arg0, BufferAnalystParameter arg1);

	public static native com.torrerio.data.GeoRegion jni_CreateBuffer(com.torrerio.data.Geometry arg0, BufferAnalystParameter arg1, com.torrerio.data.PrjCoordSys arg2);

	public static native com.torrerio.data.GeoRegion jni_CreateBuffer(com.torrerio.data.Geometry arg0, double arg1, int arg2);

	public static native com.torrerio.data.GeoRegion jni_CreateBuffer(com.torrerio.data.Geometry arg0, double arg1, int arg2, BufferSideType arg3);
}
