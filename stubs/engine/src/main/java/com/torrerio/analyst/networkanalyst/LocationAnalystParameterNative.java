package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LocationAnalystParameterNative {
	private LocationAnalystParameterNative() {
	}

	public static native void jni_SetExpectedSupplyCenterCount(long handle, int value);

	public static native void jni_SetFromCenter(long handle, boolean value);

	public static native void jni_SetNodeDemandField(long handle, String value);

	public static native void jni_SetTurnWeightField(long handle, String value);

	public static native void jni_SetWeightName(long handle, String value);

	public static native void jni_SetSupplyCenters(long handle, SupplyCenters value);
}
