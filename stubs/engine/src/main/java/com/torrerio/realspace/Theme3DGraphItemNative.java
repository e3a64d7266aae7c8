package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Theme3DGraphItemNative {
	private Theme3DGraphItemNative() {
	}

	public static native long jni_clone(long handle);

	public static native void jni_delete(long handle);

	public static native String jni_getCaption(long handle);

	public static native double[] jni_getDoubleMemoryValues(long handle);

	public static native String jni_getGraphExpression(long handle);

	public static native long jni_getUniformStyle(long handle);

	public static native long jni_new();

	public static native void jni_reset(long handle);

	public static native void jni_setCaption(long handle, String caption);

	public static native void jni_setDoubleMemoryValues(long handle, double[] values);

	public static native void jni_setGraphExpression(long handle, String graphExpression);

	public static native void jni_setUniformStyle(long handle, long arg0);
}
