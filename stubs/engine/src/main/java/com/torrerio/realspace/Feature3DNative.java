package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Feature3DNative {
	private Feature3DNative() {
	}

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromKMLFile(long handle, String kmlFile);

	public static native boolean jni_FromKML(long handle, String kml);

	public static native long jni_GetCamera(long handle, double[] value);

	public static native String jni_GetDescription(long handle);

	public static native long jni_GetGeometry3D(long handle);

	public static native int jni_GetID(long handle);

	public static native boolean jni_GetIsVisible(long handle);

	public static native String jni_GetName(long handle);

	public static native double jni_GetVisibleDistance(long handle);

	public static native boolean jni_IsAvailableName(long handle, String name);

	public static native long jni_New();

	public static native void jni_SetCameraValue(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5);

	public static native void jni_SetCamera(long handle, int arg0);

	public static native void jni_SetDescription(long handle, String value);

	public static native void jni_SetGeometry3D1(long handle, long arg0);

	public static native void jni_SetGeometry3D2(long handle, long arg0, long featureHandle);

	public static native void jni_SetIsVisible(long handle, boolean value);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetVisibleDistance(long handle, double value);

	public static native void jni_ToKMLFile(long handle, String kmlFile);

	public static native String jni_ToKML(long handle);

	public static native void jni_ToKMZFile(long handle, String kmlFile);

	public static native void jni_UpdateData(long handle);
}
