package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DistanceAnalystParameterNative {
	private DistanceAnalystParameterNative() {
	}

	public static native void jni_SetCostGrid(long handle, com.torrerio.data.DatasetGrid value);

	public static native void jni_SetPathLineSmoothMethod(long handle, SmoothMethod value);

	public static native void jni_SetPathLineSmoothDegree(long handle, int value);

	public static native void jni_SetTargetDatasource(long handle, com.torrerio.data.Datasource value);

	public static native void jni_SetMaxUpslopeDegree(long handle, double value);

	public static native void jni_SetMaxDownslopeDegree(long handle, double value);
}
