package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGraduatedSymbolNative {
	private ThemeGraduatedSymbolNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native double jni_GetBaseValue(long arg0);

	public static native String jni_GetExpression(long arg0);

	public static native int jni_GetGraduatedMode(long arg0);

	public static native boolean jni_GetIsFlowEnabled(long arg0);

	public static native boolean jni_GetIsLeaderLineDisplayed(long arg0);

	public static native boolean jni_GetIsNegativeDisplayed(long arg0);

	public static native boolean jni_GetIsZeroDisplayed(long arg0);

	public static native long jni_GetLeaderLineStyle(long arg0);

	public static native long jni_GetNegativeStyle(long arg0);

	public static native String jni_GetOffsetX(long arg0);

	public static native String jni_GetOffsetY(long arg0);

	public static native long jni_GetPositiveStyle(long arg0);

	public static native long jni_GetZeroStyle(long arg0);

	public static native long jni_MakeDefault(long arg0, String arg1);

	public static native long jni_New();

	public static native void jni_SetBaseValue(long arg0, double arg1);

	public static native void jni_SetExpression(long arg0, String arg1);

	public static native void jni_SetGraduatedMode(long arg0, int arg1);

	public static native void jni_SetIsFlowEnabled(long arg0, boolean arg1);

	public static native void jni_SetIsLeaderLineDisplayed(long arg0, boolean arg1);

	public static native void jni_SetIsNegativeDisplayed(long arg0, boolean arg1);

	public static native void jni_SetIsZeroDisplayed(long arg0, boolean arg1);

	public static native void jni_SetLeaderLineStyle(long arg0, long arg1);

	public static native void jni_SetNegativeStyle(long arg0, long arg1);

	public static native void jni_SetOffsetX(long arg0, String arg1);

	public static native void jni_SetOffsetY(long arg0, String arg1);

	public static native void jni_SetPositiveStyle(long arg0, long arg1);

	public static native void jni_SetZeroStyle(long arg0, long arg1);

	public static native boolean jni_isOffsetFixed(long arg0);

	public static native void jni_setOffsetFixed(long arg0, boolean arg1);
}
