package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGraduatedSymbolNative {
	private ThemeGraduatedSymbolNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native double jni_GetBaseValue(long handle);

	public static native String jni_GetExpression(long handle);

	public static native int jni_GetGraduatedMode(long handle);

	public static native boolean jni_GetIsFlowEnabled(long handle);

	public static native boolean jni_GetIsLeaderLineDisplayed(long handle);

	public static native boolean jni_GetIsNegativeDisplayed(long handle);

	public static native boolean jni_GetIsZeroDisplayed(long handle);

	public static native long jni_GetLeaderLineStyle(long handle);

	public static native long jni_GetNegativeStyle(long handle);

	public static native String jni_GetOffsetX(long handle);

	public static native String jni_GetOffsetY(long handle);

	public static native long jni_GetPositiveStyle(long handle);

	public static native long jni_GetZeroStyle(long handle);

	public static native long jni_MakeDefault(long handle, String rangeExpression);

	public static native long jni_New();

	public static native void jni_SetBaseValue(long handle, double value);

	public static native void jni_SetExpression(long handle, String value);

	public static native void jni_SetGraduatedMode(long handle, int graduatedModeValue);

	public static native void jni_SetIsFlowEnabled(long handle, boolean value);

	public static native void jni_SetIsLeaderLineDisplayed(long handle, boolean value);

	public static native void jni_SetIsNegativeDisplayed(long handle, boolean value);

	public static native void jni_SetIsZeroDisplayed(long handle, boolean value);

	public static native void jni_SetLeaderLineStyle(long handle, long handleValue);

	public static native void jni_SetNegativeStyle(long handle, long handleValue);

	public static native void jni_SetOffsetX(long handle, String value);

	public static native void jni_SetOffsetY(long handle, String value);

	public static native void jni_SetPositiveStyle(long handle, long handleValue);

	public static native void jni_SetZeroStyle(long handle, long handleValue);

	public static native boolean jni_isOffsetFixed(long handle);

	public static native void jni_setOffsetFixed(long handle, boolean value);
}
