package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoCompoundNative {
	private GeoCompoundNative() {
	}

	public static native void jni_AllSubGeometrys(long arg0, long[] arg1);

	public static native void jni_Clear(long arg0);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native long jni_New();

	public static native boolean jni_addPart(long arg0, long arg1);

	public static native void jni_adjust(long arg0, boolean arg1);

	public static native long[] jni_divide(long arg0, boolean arg1);

	public static native int jni_getPartCount(long arg0);

	public static native boolean jni_insertPart(long arg0, int arg1, long arg2);

	public static native boolean jni_removePart(long arg0, int arg1);

	public static native boolean jni_setPart(long arg0, int arg1, long arg2);
}
