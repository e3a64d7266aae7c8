package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MemRecordsetNative {
	private MemRecordsetNative() {
	}

	public static native boolean jni_AddFeature(long handle, long arg0);

	public static native boolean jni_AddNew(long handle, long arg0);

	public static native boolean jni_AddNew(long handle, long arg0, String[] fieldNames, long[] fieldValues);

	public static native void jni_Dispose(long handle);

	public static native long jni_GetFeature(long handle);

	public static native long jni_GetGeometry(long handle);

	public static native long jni_GetPrjCoordSys(long handle);

	public static native long jni_New(long handle);

	public static native void jni_SetPrjCoordSys(long handle, long arg0);
}
