package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TerrainLayersNative {
	private TerrainLayersNative() {
	}

	public static native long jni_AddIserver(long handle, String iserverURL, String terrainLayerName);

	public static native long jni_AddSTK(long handle, String stkURL, String customLayerName);

	public static native long jni_AddWithName(long handle, String tFile, boolean tBaseEarth, String tName);

	public static native long jni_AddWithPassword(long handle, String tFile, boolean tBaseEarth, String tName, String password);

	public static native long jni_addDataset(long handle, String data, boolean isBaseEarth);

	public static native long jni_add(long handle, String tFile, boolean tBaseEarth);

	public static native void jni_clear(long handle);

	public static native int jni_indexOf(long handle, String name);

	public static native boolean jni_moveTo(long handle, int sourceIndex, int offset);

	public static native long[] jni_refleshFromUGC(long handle);

	public static native boolean jni_remove(long handle, int arg0);
}
