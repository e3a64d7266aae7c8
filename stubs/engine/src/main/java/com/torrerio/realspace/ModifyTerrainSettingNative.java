package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ModifyTerrainSettingNative {
	private ModifyTerrainSettingNative() {
	}

	public static native int jni_Add(long arg0, long arg1, String arg2);

	public static native void jni_Clear(long arg0);

	public static native int jni_Count(long arg0);

	public static native String jni_GetTag(long arg0, int arg1);

	public static native long jni_Get(long arg0, int arg1);

	public static native int jni_IndexOf(long arg0, String arg1);

	public static native boolean jni_Remove(long arg0, int arg1);

	public static native boolean jni_SetTag(long arg0, int arg1, String arg2);
}
