package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RouteStopNative {
	private RouteStopNative() {
	}

	public static native void jni_AddRotationItem(long arg0, double arg1, Object arg2, double arg3, Object arg4);

	public static native void jni_ClearRotationItems(long arg0);

	public static native long jni_Clone(long arg0);

	public static native void jni_Delete(long arg0);

	public static native boolean jni_FromXML(long arg0, String arg1);

	public static native double jni_GetAngularSpeed(long arg0);

	public static native long jni_GetCamera(long arg0, double[] arg1);

	public static native double jni_GetDuration(long arg0);

	public static native boolean jni_GetIsExcluded(long arg0);

	public static native int jni_GetMode(long arg0);

	public static native String jni_GetName(long arg0);

	public static native int jni_GetRotationCount(long arg0);

	public static native double jni_GetRotationDuration(long arg0);

	public static native void jni_GetRotationItem(long arg0, int arg1, double[] arg2);

	public static native double jni_GetSpeed(long arg0);

	public static native long jni_GetStyle(long arg0);

	public static native double jni_GetTurnTime(long arg0);

	public static native double jni_GetWaitTime(long arg0);

	public static native boolean jni_IsTurnSlowly(long arg0);

	public static native long jni_New();

	public static native void jni_RemoveRotationItem(long arg0, int arg1);

	public static native void jni_SetAngularSpeed(long arg0, double arg1);

	public static native void jni_SetCameraValue(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6);

	public static native void jni_SetDuration(long arg0, double arg1);

	public static native void jni_SetIsExcluded(long arg0, boolean arg1);

	public static native void jni_SetMode(long arg0, int arg1);

	public static native void jni_SetName(long arg0, String arg1);

	public static native void jni_SetRotationItem(long arg0, int arg1, double arg2, Object arg3, double arg4, Object arg5);

	public static native void jni_SetSpeed(long arg0, double arg1);

	public static native void jni_SetStyle(long arg0, long arg1);

	public static native void jni_SetTurnSlowly(long arg0, boolean arg1);

	public static native void jni_SetTurnTime(long arg0, double arg1);

	public static native void jni_SetWaitTime(long arg0, double arg1);

	public static native String jni_ToXML(long arg0);
}
