/*
 * Declares the static JNI entry points used by HypsometricSetting, and the private constructor
 * prevents instantiation. jni_New returns the handle that every other method takes as its first
 * argument, and jni_Delete frees it.
 */
package com.torrerio.realspace;

public class HypsometricSettingNative {
	private HypsometricSettingNative() {
		// 不提供实例化。
	}

	public static native long jni_New();

	public static native void jni_Delete(long handle);

	public static native double jni_GetInterval(long handle);

	public static native void jni_SetInterval(long handle, double interval);

	public static native double jni_GetOpacity(long handle);

	public static native void jni_SetOpacity(long handle, double opacity);

	public static native int jni_GetDisplayMode(long handle);

	public static native void jni_SetDisplayMode(long handle, int uValue);

	public static native double jni_GetMinVisibleValue(long handle);

	public static native void jni_SetMinVisibleValue(long handle,
			double minVisibleAltitude);

	public static native double jni_GetMaxVisibleValue(long handle);

	public static native void jni_SetMaxVisibleValue(long handle,
			double maxVisibleAltitude);

	public static native double[] jni_GetColorTable_Keys(long handle);

	public static native int[] jni_GetColotTable_Colors(long handle);

	/**
	 * Keys and ARGBValues are parallel arrays: entry i pairs a key with a color packed by
	 * Color.getRGB.
	 */
	public static native void jni_SetColorDictTable(long handle, double[] Keys,
			int[] ARGBValues);

	public static native int jni_GetAnalstMode(long handle);

	public static native void jni_SetAnalstMode(long handle, int uValue);

	public static native int jni_GetFilteringMode(long handle);

	public static native void jni_SetFilteringMode(long handle, int uValue);

	/**
	 * handle1 carries the packed ARGB int from Color.getRGB, widened to long. In
	 * jni_SetCoverRegion, by contrast, handle1 is a geometry handle.
	 */
	public static native void jni_SetLineColor(long handle0, long handle1);

	public static native void jni_SetCoverRegion(long handle0, long handle1);
}
