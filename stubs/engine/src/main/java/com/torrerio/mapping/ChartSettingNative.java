package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartSettingNative {
	private ChartSettingNative() {
	}

	public static native int jni_GetColourModeChart(long arg0);

	public static native double jni_GetDeepContour(long arg0);

	public static native int jni_GetDepthUnit(long arg0);

	public static native int jni_GetDisplayModeChart(long arg0);

	public static native double jni_GetDisplayScaleFactor(long arg0);

	public static native String jni_GetDisplayTypeName(long arg0);

	public static native int jni_GetDisplayableFeatureCount(long arg0);

	public static native void jni_GetDisplayableFeature(long arg0, String[] arg1, boolean[] arg2);

	public static native String jni_GetFontName(long arg0);

	public static native double jni_GetFontSize(long arg0);

	public static native double jni_GetSafetyContour(long arg0);

	public static native double jni_GetSafetyDepth(long arg0);

	public static native int jni_GetSelectableFeatureCount(long arg0);

	public static native void jni_GetSelectableFeature(long arg0, String[] arg1, boolean[] arg2);

	public static native long jni_GetSelectionStyle(long arg0);

	public static native double jni_GetShallowContour(long arg0);

	public static native boolean jni_IsDisplayBorder(long arg0);

	public static native boolean jni_IsDisplayCellName(long arg0);

	public static native boolean jni_IsDisplayLowAccurateMarker(long arg0);

	public static native boolean jni_IsDisplayMetaObject(long arg0);

	public static native boolean jni_IsDisplayOtherContourLabel(long arg0);

	public static native boolean jni_IsDisplaySafetyContourLabel(long arg0);

	public static native boolean jni_IsDisplaySounding(long arg0);

	public static native boolean jni_IsDisplayTextMessage(long arg0);

	public static native boolean jni_IsDisplayTwoShades(long arg0);

	public static native boolean jni_IsLocalizationDisplayText(long arg0);

	public static native boolean jni_IsMinVisibleScaleEnabled(long arg0);

	public static native boolean jni_IsSimplifiedMarker(long arg0);

	public static native boolean jni_IsSymbolizedAreaBoundary(long arg0);

	public static native boolean jni_IsTextClipRegionEnabled(long arg0);

	public static native void jni_SetColourModeChart(long arg0, int arg1);

	public static native void jni_SetDeepContour(long arg0, double arg1);

	public static native void jni_SetDepthUnit(long arg0, int arg1);

	public static native void jni_SetDisplayBorder(long arg0, boolean arg1);

	public static native void jni_SetDisplayCellName(long arg0, boolean arg1);

	public static native void jni_SetDisplayLowAccurateMarker(long arg0, boolean arg1);

	public static native void jni_SetDisplayMetaObject(long arg0, boolean arg1);

	public static native void jni_SetDisplayModeChart(long arg0, int arg1);

	public static native void jni_SetDisplayOtherContourLabel(long arg0, boolean arg1);

	public static native void jni_SetDisplaySafetyContourLabel(long arg0, boolean arg1);

	public static native void jni_SetDisplayScaleFactor(long arg0, double arg1);

	public static native void jni_SetDisplaySounding(long arg0, boolean arg1);

	public static native void jni_SetDisplayTextMessage(long arg0, boolean arg1);

	public static native void jni_SetDisplayTwoShades(long arg0, boolean arg1);

	public static native void jni_SetDisplayTypeName(long arg0, String arg1);

	public static native void jni_SetDisplayableFeature(long arg0, String[] arg1, boolean[] arg2);

	public static native void jni_SetFontName(long arg0, String arg1);

	public static native void jni_SetFontSize(long arg0, double arg1);

	public static native void jni_SetLocalizationDisplayText(long arg0, boolean arg1);

	public static native void jni_SetMinVisibleScaleEnabled(long arg0, boolean arg1);

	public static native void jni_SetSafetyContour(long arg0, double arg1);

	public static native void jni_SetSafetyDepth(long arg0, double arg1);

	public static native void jni_SetSelectableFeature(long arg0, String[] arg1, boolean[] arg2);

	public static native void jni_SetSelectionStyle(long arg0, long arg1);

	public static native void jni_SetShallowContour(long arg0, double arg1);

	public static native void jni_SetSimplifiedMarker(long arg0, boolean arg1);

	public static native void jni_SetSymbolizedAreaBoundary(long arg0, boolean arg1);

	public static native void jni_SetTextClipRegionEnabled(long arg0, boolean arg1);
}
