package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DemandResultNative {
	private DemandResultNative() {
	}

	public static native int jni_GetActualResourceValue(long arg0);

	public static native int jni_GetID(long arg0);

	public static native Object jni_GetSupplyCenterID(long arg0);

	public static native boolean jni_IsEdge(long arg0);
}
