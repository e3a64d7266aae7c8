package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TerrainLayersNative {
	private TerrainLayersNative() {
	}

	public static native long jni_AddIserver(long handle, String arg0, String arg1);

	public static native long jni_AddSTK(long handle, String arg0, String arg1);

	public static native long jni_AddWithName(long handle, String arg0, boolean arg1, String arg2);

	public static native long jni_AddWithPassword(long handle, String arg0, boolean arg1, String arg2, String arg3);

	public static native long jni_addDataset(long handle, String arg0, boolean arg1);

	public static native long jni_add(long handle, String arg0, boolean arg1);

	public static native void jni_clear(long handle);

	public static native int jni_indexOf(long handle, String arg0);

	public static native boolean jni_moveTo(long handle, int arg0, int arg1);

	public static native long[] jni_refleshFromUGC(long handle);

	public static native boolean jni_remove(long handle, int arg0);
}
