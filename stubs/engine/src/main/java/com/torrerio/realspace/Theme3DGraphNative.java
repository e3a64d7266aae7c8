package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Theme3DGraphNative {
	private Theme3DGraphNative() {
	}

	public static native int jni_add(long handle, long itemHandle);

	public static native void jni_calculateExtremum(long handle, long datasetHandle);

	public static native void jni_clear(long handle);

	public static native long jni_clone(long handle);

	public static native void jni_delete(long handle);

	public static native boolean jni_exchangeItem(long handle, int arg0, int arg1);

	public static native double jni_getBarWidth(long handle);

	public static native int jni_getCount(long handle);

	public static native int jni_getGraduatedMode(long handle);

	public static native int jni_getGraphTextFormat(long handle);

	public static native long jni_getGraphTextStyle(long handle);

	public static native int jni_getGraphType(long handle);

	public static native void jni_getItemAndStyleHandles(long handle, long[] itemHandles, long[] styleHandles);

	public static native void jni_getItemHandles(long handle, long[] itemHandles);

	public static native long jni_getItem(long handle, int arg0);

	public static native double jni_getMaxGraphSize(long handle);

	public static native int[] jni_getMemoryKeys(long handle);

	public static native double jni_getMinGraphSize(long handle);

	public static native double jni_getStartAngle(long handle);

	public static native int jni_indexOf(long handle, String graphExpression);

	public static native boolean jni_insert(long handle, int index, long itemHandle);

	public static native boolean jni_isGraphTextDisplayed(long handle);

	public static native long jni_new();

	public static native boolean jni_removeAt(long handle, int index);

	public static native void jni_setBarWidth(long handle, double value);

	public static native void jni_setGraduatedMode(long handle, int enumInt);

	public static native void jni_setGraphTextDisplayed(long handle, boolean value);

	public static native void jni_setGraphTextFormat(long handle, int enumInt);

	public static native void jni_setGraphTextStyle(long handle, long arg0);

	public static native void jni_setGraphType(long handle, int enumInt);

	public static native void jni_setItem(long handle, int index, long arg1);

	public static native void jni_setMaxGraphSize(long handle, double value);

	public static native void jni_setMemoryKeys(long handle, int[] value);

	public static native void jni_setMinGraphSize(long handle, double value);

	public static native void jni_setStartAngle(long handle, double value);
}
