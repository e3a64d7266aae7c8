package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LocationAnalystParameterNative {
	private LocationAnalystParameterNative() {
	}

	public static native void jni_SetExpectedSupplyCenterCount(long arg0, int arg1);

	public static native void jni_SetFromCenter(long arg0, boolean arg1);

	public static native void jni_SetNodeDemandField(long arg0, String arg1);

	public static native void jni_SetTurnWeightField(long arg0, String arg1);

	public static native void jni_SetWeightName(long arg0, String arg1);
}
