package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class NetCDFVarInfoNative {
	private NetCDFVarInfoNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native int jni_GetDimSize(long handle, String dimName);

	public static native String[] jni_GetDimension(long handle);

	public static native String jni_GetLongName(long handle);

	public static native String jni_GetName(long handle);

	public static native int jni_GetOptionalDimIndex(long handle);

	public static native String jni_GetOptionalDimension(long handle);

	public static native String jni_GetUnit(long handle);

	public static native String jni_GetXDimension(long handle);

	public static native int jni_GetXEndIndex(long handle);

	public static native int jni_GetXStartIndex(long handle);

	public static native String jni_GetYDimension(long handle);

	public static native int jni_GetYEndIndex(long handle);

	public static native int jni_GetYStartIndex(long handle);

	public static native long jni_New();

	public static native void jni_Reset(long handle);

	public static native boolean jni_SetOptionalDimIndex(long handle, int value);

	public static native boolean jni_SetOptionalDimension(long handle, String value);

	public static native boolean jni_SetXDimension(long handle, String value);

	public static native boolean jni_SetXEndIndex(long handle, int value);

	public static native boolean jni_SetXStartIndex(long handle, int value);

	public static native boolean jni_SetYDimension(long handle, String value);

	public static native boolean jni_SetYEndIndex(long handle, int value);

	public static native boolean jni_SetYStartIndex(long handle, int value);
}
