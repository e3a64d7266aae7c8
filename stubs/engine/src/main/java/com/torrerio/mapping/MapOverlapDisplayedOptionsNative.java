package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapOverlapDisplayedOptionsNative {
	private MapOverlapDisplayedOptionsNative() {
	}

	public static native void jni_Delete(long arg0);

	public static native boolean jni_GetAllowPointOverlap(long arg0);

	public static native boolean jni_GetAllowPointWithTextDisplay(long arg0);

	public static native boolean jni_GetAllowTextAndPointOverlap(long arg0);

	public static native boolean jni_GetAllowTextOverlap(long arg0);

	public static native boolean jni_GetAllowThemeGraduatedSymbolOverlap(long arg0);

	public static native boolean jni_GetAllowThemeGraphOverlap(long arg0);

	public static native void jni_GetOverlappedSpaceSize(long arg0, double[] arg1);

	public static native long jni_New();

	public static native void jni_SetAllowPointOverlap(long arg0, boolean arg1);

	public static native void jni_SetAllowPointWithTextDisplay(long arg0, boolean arg1);

	public static native void jni_SetAllowTextAndPointOverlap(long arg0, boolean arg1);

	public static native void jni_SetAllowTextOverlap(long arg0, boolean arg1);

	public static native void jni_SetAllowThemeGraduatedSymbolOverlap(long arg0, boolean arg1);

	public static native void jni_SetAllowThemeGraphOverlap(long arg0, boolean arg1);

	public static native void jni_SetOverlappedSpaceSize(long arg0, double arg1, double arg2);
}
