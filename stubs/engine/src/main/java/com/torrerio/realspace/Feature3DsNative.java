package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Feature3DsNative {
	private Feature3DsNative() {
	}

	public static native long jni_AddFeature3Ds(long arg0, long arg1);

	public static native long jni_AddFeature3D(long arg0, long arg1);

	public static native void jni_Clear(long arg0);

	public static native void jni_Delete(long arg0);

	public static native void jni_Fill(long arg0, long[] arg1);

	public static native boolean jni_FromKMLFile(long arg0, String arg1);

	public static native boolean jni_FromKML(long arg0, String arg1);

	public static native long jni_GetCamera(long arg0, double[] arg1);

	public static native int jni_GetCount(long arg0);

	public static native String jni_GetDescription(long arg0);

	public static native String jni_GetName(long arg0);

	public static native int jni_GetType(long arg0);

	public static native boolean jni_GetVisible(long arg0);

	public static native long jni_New();

	public static native void jni_RemoveFeature3Ds(long arg0, long arg1);

	public static native void jni_RemoveFeature3D(long arg0, long arg1);

	public static native void jni_SetCameraValue(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6);

	public static native void jni_SetCamera(long arg0, int arg1);

	public static native void jni_SetDescription(long arg0, String arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetVisible(long arg0, boolean arg1);

	public static native void jni_Swap(long arg0, int arg1, int arg2);

	public static native void jni_ToKMLFile(long arg0, String arg1);

	public static native String jni_ToKML(long arg0);

	public static native void jni_ToKMZFile(long arg0, String arg1);

	public static native long jni_insert1(long arg0, long arg1, int arg2);

	public static native long jni_insert(long arg0, long arg1, int arg2);
}
