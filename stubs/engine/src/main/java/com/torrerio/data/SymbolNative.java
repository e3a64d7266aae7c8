package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolNative {
	private SymbolNative() {
	}

	public static native SymbolFill jni_CreateInstance(SymbolFill symbol);

	public static native boolean jni_Draw(long handle, java.awt.Graphics arg0, Geometry arg1);

	public static native boolean jni_Draw(long handle, java.awt.Graphics arg0, Point2Ds arg1, GeoStyle arg2);

	public static native boolean jni_Draw(long handle, java.awt.image.BufferedImage arg0, Geometry arg1);

	public static native boolean jni_Draw(long handle, java.awt.image.BufferedImage arg0, Point2Ds arg1, GeoStyle arg2);

	public static native SymbolLibrary jni_GetLibrary(long handle);

	public static native SymbolType jni_GetType(long handle);

	public static native void jni_SetLibrary(long handle, Object value);
}
