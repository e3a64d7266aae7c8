package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Feature3DsNative {
	private Feature3DsNative() {
	}

	public static native long jni_AddFeature3Ds(long handle, long arg0);

	public static native long jni_AddFeature3D(long handle, long arg0);

	public static native void jni_Clear(long handle);

	public static native void jni_Delete(long handle);

	public static native void jni_Fill(long handle, long[] array);

	public static native boolean jni_FromKMLFile(long handle, String kmlFile);

	public static native boolean jni_FromKML(long handle, String kml);

	public static native long jni_GetCamera(long handle, double[] array);

	public static native int jni_GetCount(long handle);

	public static native String jni_GetDescription(long handle);

	public static native String jni_GetName(long handle);

	public static native int jni_GetType(long handle);

	public static native boolean jni_GetVisible(long handle);

	public static native long jni_New();

	public static native void jni_RemoveFeature3Ds(long handle, long arg0);

	public static native void jni_RemoveFeature3D(long handle, long arg0);

	public static native void jni_SetCameraValue(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5);

	public static native void jni_SetCamera(long handle, int arg0);

	public static native void jni_SetDescription(long handle, String value);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetVisible(long handle, boolean value);

	public static native void jni_Swap(long handle, int arg0, int arg1);

	public static native void jni_ToKMLFile(long handle, String kmlFile);

	public static native String jni_ToKML(long handle);

	public static native void jni_ToKMZFile(long handle, String kmlFile);

	public static native long jni_insert1(long handle, long arg0, int index);

	public static native long jni_insert(long handle, long arg0, int index);
}
