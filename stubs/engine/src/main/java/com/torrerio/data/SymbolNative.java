package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SymbolNative {
	private SymbolNative() {
	}

	public static native com.torrerio.data.SymbolFill jni_CreateInstance(com.torrerio.data.SymbolFill arg0);

	public static native boolean jni_Draw(long arg0, java.awt.Graphics arg1, com.torrerio.data.Geometry arg2);

	public static native boolean jni_Draw(long arg0, java.awt.Graphics arg1, com.torrerio.data.Point2Ds arg2, com.torrerio.data.GeoStyle arg3);

	public static native boolean jni_Draw(long arg0, java.awt.image.BufferedImage arg1, com.torrerio.data.Geometry arg2);

	public static native boolean jni_Draw(long arg0, java.awt.image.BufferedImage arg1, com.torrerio.data.Point2Ds arg2, com.torrerio.data.GeoStyle arg3);

	public static native com.torrerio.data.SymbolLibrary jni_GetLibrary(long arg0);

	public static native com.torrerio.data.SymbolType jni_GetType(long arg0);

	public static native void jni_SetLibrary(long arg0, Object arg1);
}
