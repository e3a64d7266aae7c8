package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Theme3DGraphItemNative {
	private Theme3DGraphItemNative() {
	}

	public static native long jni_clone(long arg0);

	public static native void jni_delete(long arg0);

	public static native String jni_getCaption(long arg0);

	public static native double[] jni_getDoubleMemoryValues(long arg0);

	public static native String jni_getGraphExpression(long arg0);

	public static native long jni_getUniformStyle(long arg0);

	public static native long jni_new();

	public static native void jni_reset(long arg0);

	public static native void jni_setCaption(long arg0, String arg1);

	public static native void jni_setDoubleMemoryValues(long arg0, double[] arg1);

	public static native void jni_setGraphExpression(long arg0, String arg1);

	public static native void jni_setUniformStyle(long arg0, long arg1);
}
