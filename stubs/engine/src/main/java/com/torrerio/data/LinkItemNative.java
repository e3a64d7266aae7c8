package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LinkItemNative {
	private LinkItemNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native long jni_GetConnectionInfo(long arg0);

	public static native String jni_GetForeignKeys(long arg0);

	public static native String jni_GetForeignTable(long arg0);

	public static native String jni_GetLinkFields(long arg0);

	public static native String jni_GetLinkFilter(long arg0);

	public static native String jni_GetName(long arg0);

	public static native String jni_GetPrimaryKeys(long arg0);

	public static native long jni_New();

	public static native void jni_Reset(long arg0);

	public static native void jni_SetConnectionInfo(long arg0, long arg1);

	public static native void jni_SetForeignKeys(long arg0, String arg1);

	public static native void jni_SetForeignTable(long arg0, String arg1);

	public static native void jni_SetLinkFields(long arg0, String arg1);

	public static native void jni_SetLinkFilter(long arg0, String arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetPrimaryKeys(long arg0, String arg1);
}
