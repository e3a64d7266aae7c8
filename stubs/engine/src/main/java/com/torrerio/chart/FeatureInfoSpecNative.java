package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FeatureInfoSpecNative {
	private FeatureInfoSpecNative() {
	}

	public static native String jni_GetAcronym(long handle);

	public static native AttributeSpec[] jni_GetAttributeFields(long handle);

	public static native int jni_GetCode(long handle);

	public static native String jni_GetLocalName(long handle);

	public static native String jni_GetName(long handle);

	public static native String jni_GetPrimitive(long handle);
}
