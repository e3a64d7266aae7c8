package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoLegendNative {
	private GeoLegendNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native long jni_GetBackGroundStyle(long arg0);

	public static native double jni_GetBottomMargin(long arg0);

	public static native void jni_GetCenter(long arg0, double[] arg1);

	public static native int jni_GetColumnCount(long arg0);

	public static native long jni_GetGeoCompound(long arg0);

	public static native double jni_GetHeight(long arg0);

	public static native long jni_GetItemTextStyle(long arg0);

	public static native String[] jni_GetItems(long arg0, String arg1, long arg2);

	public static native double jni_GetLeftMargin(long arg0);

	public static native String jni_GetMapName(long arg0);

	public static native double jni_GetRightMargin(long arg0);

	public static native int jni_GetSubItemStyle(long arg0, long arg1, String arg2);

	public static native long jni_GetSubItemTextStyle(long arg0);

	public static native long jni_GetTitleStyle(long arg0);

	public static native String jni_GetTitle(long arg0);

	public static native double jni_GetTopMargin(long arg0);

	public static native double jni_GetWidth(long arg0);

	public static native boolean jni_IsItemVisible(long arg0, String arg1);

	public static native void jni_Load(long arg0, String arg1, long arg2, boolean arg3);

	public static native long jni_New2(String arg0, String arg1, long arg2);

	public static native long jni_New3(String arg0, long arg1);

	public static native void jni_SetBackGroundStyle(long arg0, long arg1);

	public static native void jni_SetBottomMargin(long arg0, double arg1);

	public static native void jni_SetCenter(long arg0, double arg1, double arg2);

	public static native void jni_SetColumnCount(long arg0, int arg1);

	public static native void jni_SetHeight(long arg0, double arg1);

	public static native void jni_SetItemTextStyle(long arg0, long arg1);

	public static native void jni_SetItemVisible(long arg0, String arg1, String arg2, boolean arg3, long arg4);

	public static native void jni_SetLeftMargin(long arg0, double arg1);

	public static native void jni_SetRightMargin(long arg0, double arg1);

	public static native void jni_SetSubItemStyle(long arg0, long arg1, String arg2, int arg3);

	public static native void jni_SetSubItemTextStyle(long arg0, long arg1);

	public static native void jni_SetTitleStyle(long arg0, long arg1);

	public static native void jni_SetTitle(long arg0, String arg1);

	public static native void jni_SetTopMargin(long arg0, double arg1);

	public static native void jni_SetWidth(long arg0, double arg1);
}
