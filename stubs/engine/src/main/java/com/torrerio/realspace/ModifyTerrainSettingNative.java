package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ModifyTerrainSettingNative {
	private ModifyTerrainSettingNative() {
	}

	public static native int jni_Add(long handle, long arg0, String tag);

	public static native void jni_Clear(long handle);

	public static native int jni_Count(long handle);

	public static native String jni_GetTag(long handle, int index);

	public static native long jni_Get(long handle, int index);

	public static native int jni_IndexOf(long handle, String tag);

	public static native boolean jni_Remove(long handle, int index);

	public static native boolean jni_SetTag(long handle, int index, String tag);
}
