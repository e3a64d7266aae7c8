package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class NetCDFVarInfoNative {
	private NetCDFVarInfoNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native int jni_GetDimSize(long arg0, String arg1);

	public static native String[] jni_GetDimension(long arg0);

	public static native String jni_GetLongName(long arg0);

	public static native String jni_GetName(long arg0);

	public static native int jni_GetOptionalDimIndex(long arg0);

	public static native String jni_GetOptionalDimension(long arg0);

	public static native String jni_GetUnit(long arg0);

	public static native String jni_GetXDimension(long arg0);

	public static native int jni_GetXEndIndex(long arg0);

	public static native int jni_GetXStartIndex(long arg0);

	public static native String jni_GetYDimension(long arg0);

	public static native int jni_GetYEndIndex(long arg0);

	public static native int jni_GetYStartIndex(long arg0);

	public static native long jni_New();

	public static native void jni_Reset(long arg0);

	public static native boolean jni_SetOptionalDimIndex(long arg0, int arg1);

	public static native boolean jni_SetOptionalDimension(long arg0, String arg1);

	public static native boolean jni_SetXDimension(long arg0, String arg1);

	public static native boolean jni_SetXEndIndex(long arg0, int arg1);

	public static native boolean jni_SetXStartIndex(long arg0, int arg1);

	public static native boolean jni_SetYDimension(long arg0, String arg1);

	public static native boolean jni_SetYEndIndex(long arg0, int arg1);

	public static native boolean jni_SetYStartIndex(long arg0, int arg1);
}
