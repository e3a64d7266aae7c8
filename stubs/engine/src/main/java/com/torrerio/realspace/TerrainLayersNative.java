package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TerrainLayersNative {
	private TerrainLayersNative() {
	}

	public static native long jni_AddIserver(long arg0, String arg1, String arg2);

	public static native long jni_AddSTK(long arg0, String arg1, String arg2);

	public static native long jni_AddWithName(long arg0, String arg1, boolean arg2, String arg3);

	public static native long jni_AddWithPassword(long arg0, String arg1, boolean arg2, String arg3, String arg4);

	public static native long jni_addDataset(long arg0, String arg1, boolean arg2);

	public static native long jni_add(long arg0, String arg1, boolean arg2);

	public static native void jni_clear(long arg0);

	public static native int jni_indexOf(long arg0, String arg1);

	public static native boolean jni_moveTo(long arg0, int arg1, int arg2);

	public static native long[] jni_refleshFromUGC(long arg0);

	public static native boolean jni_remove(long arg0, int arg1);
}
