package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ThemeGraphNative {
	private ThemeGraphNative() {
	}

	public static native int jni_Add(long handle, long nativeItemHandle);

	public static native void jni_CalculateExtremum(long handle, long datasetHandle);

	public static native void jni_Clear(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_ExchangeItem(long handle, int arg0, int arg1);

	public static native int jni_GetAxesColor(long handle);

	public static native long jni_GetAxesTextStyle(long handle);

	public static native double jni_GetBarSpaceRatio(long handle);

	public static native double jni_GetBarWidthRatio(long handle);

	public static native double jni_GetBarWidth(long handle);

	public static native int jni_GetCount(long handle);

	public static native String jni_GetCustomGraphSizeExpression(long handle);

	public static native int jni_GetGraduatedMode(long handle);

	public static native int jni_GetGraphTextFormat(long handle);

	public static native long jni_GetGraphTextStyle(long handle);

	public static native int jni_GetGraphType(long handle);

	public static native boolean jni_GetIsAxesDisplayed(long handle);

	public static native boolean jni_GetIsAxesGridDisplayed(long handle);

	public static native boolean jni_GetIsFlowEnabled(long handle);

	public static native boolean jni_GetIsGraphSizeFixed(long handle);

	public static native boolean jni_GetIsGraphTextDisplayed(long handle);

	public static native boolean jni_GetIsLeaderLineDisplayed(long handle);

	public static native boolean jni_GetIsNegativeDisplayed(long handle);

	public static native void jni_GetItemAndStyleHandles(long handle, long[] graphItemHandles, long[] arg1);

	public static native void jni_GetItemHandles(long handle, long[] arg0);

	public static native long jni_GetItem(long handle, int arg0);

	public static native long jni_GetLeaderLineStyle(long handle);

	public static native double jni_GetMaxGraphSize(long handle);

	public static native int[] jni_GetMemoryKeys(long handle);

	public static native double jni_GetMinGraphSize(long handle);

	public static native String jni_GetOffsetX(long handle);

	public static native String jni_GetOffsetY(long handle);

	public static native boolean jni_GetOverlapAvoided(long handle);

	public static native double jni_GetRoseAngle(long handle);

	public static native double jni_GetStartAngle(long handle);

	public static native int jni_IndexOf(long handle, String graphExpression);

	public static native int jni_Insert(long handle, int index, long nativeItemHandle);

	public static native boolean jni_IsAllDirectionOverlap(long handle);

	public static native boolean jni_IsGlobalMaxValueEnabled(long handle);

	public static native boolean jni_IsShowXAxesText(long handle);

	public static native boolean jni_IsShowYAxesText(long handle);

	public static native long jni_New();

	public static native boolean jni_RemoveAt(long handle, int index);

	public static native void jni_SetAllDirectionOverlaped(long handle, boolean value);

	public static native void jni_SetAxesColor(long handle, int arg0);

	public static native void jni_SetAxesTextStyle(long handle, long styleHandle);

	public static native void jni_SetBarSpaceRatio(long handle, double ratio);

	public static native void jni_SetBarWidthRatio(long handle, double ratio);

	public static native void jni_SetBarWidth(long handle, double barWidth);

	public static native void jni_SetCustomGraphSizeExpression(long handle, String customExpression);

	public static native void jni_SetGlobalMaxValueEnabled(long handle, boolean enable);

	public static native void jni_SetGraduateMode(long handle, int graduateModeValue);

	public static native void jni_SetGraphTextFormat(long handle, int themeGraphTextFormatValue);

	public static native void jni_SetGraphTextStyle(long handle, long styleHandle);

	public static native void jni_SetGraphType(long handle, int typeValue);

	public static native void jni_SetIsAxesDisplayed(long handle, boolean arg0);

	public static native void jni_SetIsAxesGridDisplayed(long handle, boolean isShowAxesGrid);

	public static native void jni_SetIsFlowEnabled(long handle, boolean isFlowEnabled);

	public static native void jni_SetIsGraphSizeFixed(long handle, boolean isFixed);

	public static native void jni_SetIsGraphTextDisplayed(long handle, boolean isGraphTextVisible);

	public static native void jni_SetIsLeaderLineDisplayed(long handle, boolean isLeaderLineDisplayed);

	public static native void jni_SetIsNegativeDisplayed(long handle, boolean isNegativeDisplayed);

	public static native void jni_SetItem(long handle, int index, long nativeHandle);

	public static native void jni_SetLeaderLineStyle(long handle, long nativeStyleHandle);

	public static native void jni_SetMaxGraphSize(long handle, double maxGraphSize);

	public static native void jni_SetMemoryKeys(long handle, int[] memoryKeys);

	public static native void jni_SetMinGraphSize(long handle, double minGraphSize);

	public static native void jni_SetOffsetX(long handle, String offsetX);

	public static native void jni_SetOffsetY(long handle, String offsetY);

	public static native void jni_SetOverlapAvoided(long handle, boolean isOverlapAvoided);

	public static native void jni_SetRoseAngle(long handle, double roseAngle);

	public static native void jni_SetShowXAxesText(long handle, boolean arg0);

	public static native void jni_SetShowYAxesText(long handle, boolean arg0);

	public static native void jni_SetStartAngle(long handle, double startAngle);

	public static native boolean jni_isOffsetFixed(long handle);

	public static native void jni_setOffsetFixed(long handle, boolean isOffsetFollowGraphSizeEnabled);
}
