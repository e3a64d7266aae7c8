package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Theme3DGraphNative {
	private Theme3DGraphNative() {
	}

	public static native int jni_add(long arg0, long arg1);

	public static native void jni_calculateExtremum(long arg0, long arg1);

	public static native void jni_clear(long arg0);

	public static native long jni_clone(long arg0);

	public static native void jni_delete(long arg0);

	public static native boolean jni_exchangeItem(long arg0, int arg1, int arg2);

	public static native double jni_getBarWidth(long arg0);

	public static native int jni_getCount(long arg0);

	public static native int jni_getGraduatedMode(long arg0);

	public static native int jni_getGraphTextFormat(long arg0);

	public static native long jni_getGraphTextStyle(long arg0);

	public static native int jni_getGraphType(long arg0);

	public static native void jni_getItemAndStyleHandles(long arg0, long[] arg1, long[] arg2);

	public static native void jni_getItemHandles(long arg0, long[] arg1);

	public static native long jni_getItem(long arg0, int arg1);

	public static native double jni_getMaxGraphSize(long arg0);

	public static native int[] jni_getMemoryKeys(long arg0);

	public static native double jni_getMinGraphSize(long arg0);

	public static native double jni_getStartAngle(long arg0);

	public static native int jni_indexOf(long arg0, String arg1);

	public static native boolean jni_insert(long arg0, int arg1, long arg2);

	public static native boolean jni_isGraphTextDisplayed(long arg0);

	public static native long jni_new();

	public static native boolean jni_removeAt(long arg0, int arg1);

	public static native void jni_setBarWidth(long arg0, double arg1);

	public static native void jni_setGraduatedMode(long arg0, int arg1);

	public static native void jni_setGraphTextDisplayed(long arg0, boolean arg1);

	public static native void jni_setGraphTextFormat(long arg0, int arg1);

	public static native void jni_setGraphTextStyle(long arg0, long arg1);

	public static native void jni_setGraphType(long arg0, int arg1);

	public static native void jni_setItem(long arg0, int arg1, long arg2);

	public static native void jni_setMaxGraphSize(long arg0, double arg1);

	public static native void jni_setMemoryKeys(long arg0, int[] arg1);

	public static native void jni_setMinGraphSize(long arg0, double arg1);

	public static native void jni_setStartAngle(long arg0, double arg1);
}
