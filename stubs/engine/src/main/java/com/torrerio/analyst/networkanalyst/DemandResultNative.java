package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class DemandResultNative {
	private DemandResultNative() {
	}

	public static native int jni_GetActualResourceValue(long handle);

	public static native int jni_GetID(long handle);

	public static native Object jni_GetSupplyCenterID(long handle);

	public static native boolean jni_IsEdge(long handle);
}
