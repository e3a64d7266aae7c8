package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DistanceAnalystNative {
	private DistanceAnalystNative() {
	}

	public static native PathLineResult jni_CostPathLine(com.torrerio.data.Point2D sourcePoint, com.torrerio.data.Point2D targetPoint, DistanceAnalystParameter parameter);
}
