package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoLegendNative {
	private GeoLegendNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native long jni_GetBackGroundStyle(long handle);

	public static native double jni_GetBottomMargin(long handle);

	public static native void jni_GetCenter(long handle, double[] args);

	public static native int jni_GetColumnCount(long handle);

	public static native long jni_GetGeoCompound(long handle);

	public static native double jni_GetHeight(long handle);

	public static native long jni_GetItemTextStyle(long handle);

	public static native String[] jni_GetItems(long handle, String mapName, long arg1);

	public static native double jni_GetLeftMargin(long handle);

	public static native String jni_GetMapName(long handle);

	public static native double jni_GetRightMargin(long handle);

	public static native int jni_GetSubItemStyle(long handle, long arg0, String mapName);

	public static native long jni_GetSubItemTextStyle(long handle);

	public static native long jni_GetTitleStyle(long handle);

	public static native String jni_GetTitle(long handle);

	public static native double jni_GetTopMargin(long handle);

	public static native double jni_GetWidth(long handle);

	public static native boolean jni_IsItemVisible(long handle, String itemName);

	public static native void jni_Load(long handle, String mapName, long arg1, boolean isAddToScreenLayer);

	public static native long jni_New2(String mapName, String title, long arg2);

	public static native long jni_New3(String mapName, long arg1);

	public static native void jni_SetBackGroundStyle(long handle, long arg0);

	public static native void jni_SetBottomMargin(long handle, double value);

	public static native void jni_SetCenter(long handle, double x, double y);

	public static native void jni_SetColumnCount(long handle, int value);

	public static native void jni_SetHeight(long handle, double value);

	public static native void jni_SetItemTextStyle(long handle, long arg0);

	public static native void jni_SetItemVisible(long handle, String mapName, String itemName, boolean value, long arg3);

	public static native void jni_SetLeftMargin(long handle, double value);

	public static native void jni_SetRightMargin(long handle, double value);

	public static native void jni_SetSubItemStyle(long handle, long arg0, String mapName, int nGeoStyle);

	public static native void jni_SetSubItemTextStyle(long handle, long arg0);

	public static native void jni_SetTitleStyle(long handle, long arg0);

	public static native void jni_SetTitle(long handle, String value);

	public static native void jni_SetTopMargin(long handle, double value);

	public static native void jni_SetWidth(long handle, double value);
}
