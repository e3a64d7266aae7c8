package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MemRecordsetNative {
	private MemRecordsetNative() {
	}

	public static native boolean jni_AddFeature(long arg0, long arg1);

	public static native boolean jni_AddNew(long arg0, long arg1);

	public static native boolean jni_AddNew(long arg0, long arg1, String[] arg2, long[] arg3);

	public static native void jni_Dispose(long arg0);

	public static native long jni_GetFeature(long arg0);

	public static native long jni_GetGeometry(long arg0);

	public static native long jni_GetPrjCoordSys(long arg0);

	public static native long jni_New(long arg0);

	public static native void jni_SetPrjCoordSys(long arg0, long arg1);
}
