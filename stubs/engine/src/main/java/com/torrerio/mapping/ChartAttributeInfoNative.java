package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartAttributeInfoNative {
	private ChartAttributeInfoNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native String jni_GetAcronym(long arg0);

	public static native int jni_GetCode(long arg0);

	public static native String jni_GetName(long arg0);

	public static native double jni_GetValueDouble(long arg0);

	public static native int jni_GetValueInt(long arg0);

	public static native long jni_GetValueLong(long arg0);

	public static native String jni_GetValueString(long arg0);

	public static native int jni_GetValueType(long arg0, boolean arg1);

	public static native long jni_New();

	public static native void jni_SetValueDouble(long arg0, double arg1);

	public static native void jni_SetValueDouble(long arg0, Double arg1);

	public static native void jni_SetValueInt(long arg0, Integer arg1);

	public static native void jni_SetValueString(long arg0, String arg1);
}
