package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartAttributeInfoNative {
	private ChartAttributeInfoNative() {
	}

	public static native void jni_Delete(long handle);

	public static native String jni_GetAcronym(long handle);

	public static native int jni_GetCode(long handle);

	public static native String jni_GetName(long handle);

	public static native double jni_GetValueDouble(long handle);

	public static native int jni_GetValueInt(long handle);

	public static native long jni_GetValueLong(long handle);

	public static native String jni_GetValueString(long handle);

	public static native int jni_GetValueType(long handle, boolean arg0);

	public static native long jni_New();

	public static native void jni_SetValueDouble(long handle, double arg0);

	public static native void jni_SetValueDouble(long handle, Double arg0);

	public static native void jni_SetValueInt(long handle, Integer valueInt);

	public static native void jni_SetValueString(long handle, String arg0);
}
