package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ChartSettingNative {
	private ChartSettingNative() {
	}

	public static native int jni_GetColourModeChart(long handle);

	public static native double jni_GetDeepContour(long handle);

	public static native int jni_GetDepthUnit(long handle);

	public static native int jni_GetDisplayModeChart(long handle);

	public static native double jni_GetDisplayScaleFactor(long handle);

	public static native String jni_GetDisplayTypeName(long handle);

	public static native int jni_GetDisplayableFeatureCount(long handle);

	public static native void jni_GetDisplayableFeature(long handle, String[] codes, boolean[] values);

	public static native String jni_GetFontName(long handle);

	public static native double jni_GetFontSize(long handle);

	public static native double jni_GetSafetyContour(long handle);

	public static native double jni_GetSafetyDepth(long handle);

	public static native int jni_GetSelectableFeatureCount(long handle);

	public static native void jni_GetSelectableFeature(long handle, String[] codes, boolean[] values);

	public static native long jni_GetSelectionStyle(long handle);

	public static native double jni_GetShallowContour(long handle);

	public static native boolean jni_IsDisplayBorder(long handle);

	public static native boolean jni_IsDisplayCellName(long handle);

	public static native boolean jni_IsDisplayLowAccurateMarker(long handle);

	public static native boolean jni_IsDisplayMetaObject(long handle);

	public static native boolean jni_IsDisplayOtherContourLabel(long handle);

	public static native boolean jni_IsDisplaySafetyContourLabel(long handle);

	public static native boolean jni_IsDisplaySounding(long handle);

	public static native boolean jni_IsDisplayTextMessage(long handle);

	public static native boolean jni_IsDisplayTwoShades(long handle);

	public static native boolean jni_IsLocalizationDisplayText(long handle);

	public static native boolean jni_IsMinVisibleScaleEnabled(long handle);

	public static native boolean jni_IsSimplifiedMarker(long handle);

	public static native boolean jni_IsSymbolizedAreaBoundary(long handle);

	public static native boolean jni_IsTextClipRegionEnabled(long handle);

	public static native void jni_SetColourModeChart(long handle, int arg0);

	public static native void jni_SetDeepContour(long handle, double deepContour);

	public static native void jni_SetDepthUnit(long handle, int unitType);

	public static native void jni_SetDisplayBorder(long handle, boolean value);

	public static native void jni_SetDisplayCellName(long handle, boolean displayCellName);

	public static native void jni_SetDisplayLowAccurateMarker(long handle, boolean value);

	public static native void jni_SetDisplayMetaObject(long handle, boolean displayMetaObject);

	public static native void jni_SetDisplayModeChart(long handle, int arg0);

	public static native void jni_SetDisplayOtherContourLabel(long handle, boolean showContourLabel);

	public static native void jni_SetDisplaySafetyContourLabel(long handle, boolean displaySafetyContourLabel);

	public static native void jni_SetDisplayScaleFactor(long handle, double value);

	public static native void jni_SetDisplaySounding(long handle, boolean displaySounding);

	public static native void jni_SetDisplayTextMessage(long handle, boolean displayTextMessage);

	public static native void jni_SetDisplayTwoShades(long handle, boolean showTwoShades);

	public static native void jni_SetDisplayTypeName(long handle, String displayTypeName);

	public static native void jni_SetDisplayableFeature(long handle, String[] codes, boolean[] values);

	public static native void jni_SetFontName(long handle, String fontName);

	public static native void jni_SetFontSize(long handle, double fontSize);

	public static native void jni_SetLocalizationDisplayText(long handle, boolean localizationDisplayText);

	public static native void jni_SetMinVisibleScaleEnabled(long handle, boolean minVisibleScaleEnabled);

	public static native void jni_SetSafetyContour(long handle, double safetyContour);

	public static native void jni_SetSafetyDepth(long handle, double safeDepth);

	public static native void jni_SetSelectableFeature(long handle, String[] codes, boolean[] values);

	public static native void jni_SetSelectionStyle(long handle, long nStyle);

	public static native void jni_SetShallowContour(long handle, double shallowContour);

	public static native void jni_SetSimplifiedMarker(long handle, boolean simplifiedMarker);

	public static native void jni_SetSymbolizedAreaBoundary(long handle, boolean symbolizedAreaBoundary);

	public static native void jni_SetTextClipRegionEnabled(long handle, boolean textClipRegionEnabled);
}
