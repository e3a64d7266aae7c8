package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGraphNative {
	private ThemeGraphNative() {
	}

	public static native int jni_Add(long arg0, long arg1);

	public static native void jni_CalculateExtremum(long arg0, long arg1);

	public static native void jni_Clear(long arg0);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_ExchangeItem(long arg0, int arg1, int arg2);

	public static native int jni_GetAxesColor(long arg0);

	public static native long jni_GetAxesTextStyle(long arg0);

	public static native double jni_GetBarSpaceRatio(long arg0);

	public static native double jni_GetBarWidthRatio(long arg0);

	public static native double jni_GetBarWidth(long arg0);

	public static native int jni_GetCount(long arg0);

	public static native String jni_GetCustomGraphSizeExpression(long arg0);

	public static native int jni_GetGraduatedMode(long arg0);

	public static native int jni_GetGraphTextFormat(long arg0);

	public static native long jni_GetGraphTextStyle(long arg0);

	public static native int jni_GetGraphType(long arg0);

	public static native boolean jni_GetIsAxesDisplayed(long arg0);

	public static native boolean jni_GetIsAxesGridDisplayed(long arg0);

	public static native boolean jni_GetIsFlowEnabled(long arg0);

	public static native boolean jni_GetIsGraphSizeFixed(long arg0);

	public static native boolean jni_GetIsGraphTextDisplayed(long arg0);

	public static native boolean jni_GetIsLeaderLineDisplayed(long arg0);

	public static native boolean jni_GetIsNegativeDisplayed(long arg0);

	public static native void jni_GetItemAndStyleHandles(long arg0, long[] arg1, long[] arg2);

	public static native void jni_GetItemHandles(long arg0, long[] arg1);

	public static native long jni_GetItem(long arg0, int arg1);

	public static native long jni_GetLeaderLineStyle(long arg0);

	public static native double jni_GetMaxGraphSize(long arg0);

	public static native int[] jni_GetMemoryKeys(long arg0);

	public static native double jni_GetMinGraphSize(long arg0);

	public static native String jni_GetOffsetX(long arg0);

	public static native String jni_GetOffsetY(long arg0);

	public static native boolean jni_GetOverlapAvoided(long arg0);

	public static native double jni_GetRoseAngle(long arg0);

	public static native double jni_GetStartAngle(long arg0);

	public static native int jni_IndexOf(long arg0, String arg1);

	public static native int jni_Insert(long arg0, int arg1, long arg2);

	public static native boolean jni_IsAllDirectionOverlap(long arg0);

	public static native boolean jni_IsGlobalMaxValueEnabled(long arg0);

	public static native boolean jni_IsShowXAxesText(long arg0);

	public static native boolean jni_IsShowYAxesText(long arg0);

	public static native long jni_New();

	public static native boolean jni_RemoveAt(long arg0, int arg1);

	public static native void jni_SetAllDirectionOverlaped(long arg0, boolean arg1);

	public static native void jni_SetAxesColor(long arg0, int arg1);

	public static native void jni_SetAxesTextStyle(long arg0, long arg1);

	public static native void jni_SetBarSpaceRatio(long arg0, double arg1);

	public static native void jni_SetBarWidthRatio(long arg0, double arg1);

	public static native void jni_SetBarWidth(long arg0, double arg1);

	public static native void jni_SetCustomGraphSizeExpression(long arg0, String arg1);

	public static native void jni_SetGlobalMaxValueEnabled(long arg0, boolean arg1);

	public static native void jni_SetGraduateMode(long arg0, int arg1);

	public static native void jni_SetGraphTextFormat(long arg0, int arg1);

	public static native void jni_SetGraphTextStyle(long arg0, long arg1);

	public static native void jni_SetGraphType(long arg0, int arg1);

	public static native void jni_SetIsAxesDisplayed(long arg0, boolean arg1);

	public static native void jni_SetIsAxesGridDisplayed(long arg0, boolean arg1);

	public static native void jni_SetIsFlowEnabled(long arg0, boolean arg1);

	public static native void jni_SetIsGraphSizeFixed(long arg0, boolean arg1);

	public static native void jni_SetIsGraphTextDisplayed(long arg0, boolean arg1);

	public static native void jni_SetIsLeaderLineDisplayed(long arg0, boolean arg1);

	public static native void jni_SetIsNegativeDisplayed(long arg0, boolean arg1);

	public static native void jni_SetItem(long arg0, int arg1, long arg2);

	public static native void jni_SetLeaderLineStyle(long arg0, long arg1);

	public static native void jni_SetMaxGraphSize(long arg0, double arg1);

	public static native void jni_SetMemoryKeys(long arg0, int[] arg1);

	public static native void jni_SetMinGraphSize(long arg0, double arg1);

	public static native void jni_SetOffsetX(long arg0, String arg1);

	public static native void jni_SetOffsetY(long arg0, String arg1);

	public static native void jni_SetOverlapAvoided(long arg0, boolean arg1);

	public static native void jni_SetRoseAngle(long arg0, double arg1);

	public static native void jni_SetShowXAxesText(long arg0, boolean arg1);

	public static native void jni_SetShowYAxesText(long arg0, boolean arg1);

	public static native void jni_SetStartAngle(long arg0, double arg1);

	public static native boolean jni_isOffsetFixed(long arg0);

	public static native void jni_setOffsetFixed(long arg0, boolean arg1);
}
