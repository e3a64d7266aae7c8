package com.torrerio.chart;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FeatureInfoSpecNative {
	private FeatureInfoSpecNative() {
	}

	public static native String jni_GetAcronym(long arg0);

	public static native com.torrerio.chart.AttributeSpec[] jni_GetAttributeFields(long arg0);

	public static native int jni_GetCode(long arg0);

	public static native String jni_GetLocalName(long arg0);

	public static native String jni_GetName(long arg0);

	public static native String jni_GetPrimitive(long arg0);
}
