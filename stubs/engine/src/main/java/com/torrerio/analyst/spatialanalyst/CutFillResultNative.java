package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CutFillResultNative {
	private CutFillResultNative() {
	}

	public static native double jni_GetCutArea(long handle);

	public static native double jni_GetCutVolume(long handle);

	public static native double jni_GetFillArea(long handle);

	public static native double jni_GetFillVolume(long handle);

	public static native double jni_GetRemainderArea(long handle);

	public static native com.torrerio.data.DatasetGrid jni_GetCutFillGridResult(long handle);
}
