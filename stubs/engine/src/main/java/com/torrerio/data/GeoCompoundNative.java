package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoCompoundNative {
	private GeoCompoundNative() {
	}

	public static native void jni_AllSubGeometrys(long handle, long[] partHandles);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native long jni_New();

	public static native boolean jni_addPart(long handle, long arg0);

	public static native void jni_adjust(long handle, boolean isMinGeometryMovedUp);

	public static native long[] jni_divide(long handle, boolean isTopOnly);

	public static native int jni_getPartCount(long handle);

	public static native boolean jni_insertPart(long handle, int index, long arg1);

	public static native boolean jni_removePart(long handle, int index);

	public static native boolean jni_setPart(long handle, int index, long arg1);
}
