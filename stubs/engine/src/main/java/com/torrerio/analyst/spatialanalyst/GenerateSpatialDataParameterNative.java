package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.DatasetVector;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GenerateSpatialDataParameterNative {
	private GenerateSpatialDataParameterNative() {
	}

	public static native void jni_SetReferenceLineM(long handle, DatasetVector value);

	public static native void jni_SetRouteIDField(long handle, String value);

	public static native void jni_SetEventTable(long handle, DatasetVector value);

	public static native void jni_SetEventRouteIDField(long handle, String value);

	public static native void jni_SetMeasureField(long handle, String value);

	public static native void jni_SetMeasureStartField(long handle, String value);

	public static native void jni_SetMeasureEndField(long handle, String value);

	public static native void jni_SetMeasureOffsetField(long handle, String value);

	public static native void jni_SetErrorInfoField(long handle, String value);

	public static native void jni_SetRetainedFields(long handle, String[] value);

	public static native void jni_SetOutputDatasetName(long handle, String value);
}
