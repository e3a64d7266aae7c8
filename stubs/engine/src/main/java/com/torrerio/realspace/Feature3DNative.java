package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class Feature3DNative {
	private Feature3DNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromKMLFile(long arg0, String arg1);

	public static native boolean jni_FromKML(long arg0, String arg1);

	public static native long jni_GetCamera(long arg0, double[] arg1);

	public static native String jni_GetDescription(long arg0);

	public static native long jni_GetGeometry3D(long arg0);

	public static native int jni_GetID(long arg0);

	public static native boolean jni_GetIsVisible(long arg0);

	public static native String jni_GetName(long arg0);

	public static native double jni_GetVisibleDistance(long arg0);

	public static native boolean jni_IsAvailableName(long arg0, String arg1);

	public static native long jni_New();

	public static native void jni_SetCameraValue(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6);

	public static native void jni_SetCamera(long arg0, int arg1);

	public static native void jni_SetDescription(long arg0, String arg1);

	public static native void jni_SetGeometry3D1(long arg0, long arg1);

	public static native void jni_SetGeometry3D2(long arg0, long arg1, long arg2);

	public static native void jni_SetIsVisible(long arg0, boolean arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetVisibleDistance(long arg0, double arg1);

	public static native void jni_ToKMLFile(long arg0, String arg1);

	public static native String jni_ToKML(long arg0);

	public static native void jni_ToKMZFile(long arg0, String arg1);

	public static native void jni_UpdateData(long arg0);
}
