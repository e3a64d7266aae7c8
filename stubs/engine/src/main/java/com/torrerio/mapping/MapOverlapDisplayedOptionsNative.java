package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class MapOverlapDisplayedOptionsNative {
	private MapOverlapDisplayedOptionsNative() {
	}

	public static native void jni_Delete(long handle);

	public static native boolean jni_GetAllowPointOverlap(long handle);

	public static native boolean jni_GetAllowPointWithTextDisplay(long handle);

	public static native boolean jni_GetAllowTextAndPointOverlap(long handle);

	public static native boolean jni_GetAllowTextOverlap(long handle);

	public static native boolean jni_GetAllowThemeGraduatedSymbolOverlap(long handle);

	public static native boolean jni_GetAllowThemeGraphOverlap(long handle);

	public static native void jni_GetOverlappedSpaceSize(long handle, double[] size);

	public static native long jni_New();

	public static native void jni_SetAllowPointOverlap(long handle, boolean value);

	public static native void jni_SetAllowPointWithTextDisplay(long handle, boolean value);

	public static native void jni_SetAllowTextAndPointOverlap(long handle, boolean value);

	public static native void jni_SetAllowTextOverlap(long handle, boolean value);

	public static native void jni_SetAllowThemeGraduatedSymbolOverlap(long handle, boolean value);

	public static native void jni_SetAllowThemeGraphOverlap(long handle, boolean value);

	public static native void jni_SetOverlappedSpaceSize(long handle, double width, double height);
}
