package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class LinkItemNative {
	private LinkItemNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native long jni_GetConnectionInfo(long handle);

	public static native String jni_GetForeignKeys(long handle);

	public static native String jni_GetForeignTable(long handle);

	public static native String jni_GetLinkFields(long handle);

	public static native String jni_GetLinkFilter(long handle);

	public static native String jni_GetName(long handle);

	public static native String jni_GetPrimaryKeys(long handle);

	public static native long jni_New();

	public static native void jni_Reset(long handle);

	public static native void jni_SetConnectionInfo(long handle, long arg0);

	public static native void jni_SetForeignKeys(long handle, String arg0);

	public static native void jni_SetForeignTable(long handle, String value);

	public static native void jni_SetLinkFields(long handle, String strLinkFields);

	public static native void jni_SetLinkFilter(long handle, String value);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetPrimaryKeys(long handle, String joinString);
}
