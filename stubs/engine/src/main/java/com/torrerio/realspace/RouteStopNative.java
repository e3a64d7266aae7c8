package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class RouteStopNative {
	private RouteStopNative() {
	}

	public static native void jni_AddRotationItem(long handle, double arg0, Object altitude, double arg2, Object clockWise);

	public static native void jni_ClearRotationItems(long handle);

	public static native long jni_Clone(long handle);

	public static native void jni_Delete(long handle);

	public static native boolean jni_FromXML(long handle, String value);

	public static native double jni_GetAngularSpeed(long handle);

	public static native long jni_GetCamera(long handle, double[] arg0);

	public static native double jni_GetDuration(long handle);

	public static native boolean jni_GetIsExcluded(long handle);

	public static native int jni_GetMode(long handle);

	public static native String jni_GetName(long handle);

	public static native int jni_GetRotationCount(long handle);

	public static native double jni_GetRotationDuration(long handle);

	public static native void jni_GetRotationItem(long handle, int index, double[] arg1);

	public static native double jni_GetSpeed(long handle);

	public static native long jni_GetStyle(long handle);

	public static native double jni_GetTurnTime(long handle);

	public static native double jni_GetWaitTime(long handle);

	public static native boolean jni_IsTurnSlowly(long handle);

	public static native long jni_New();

	public static native void jni_RemoveRotationItem(long handle, int index);

	public static native void jni_SetAngularSpeed(long handle, double value);

	public static native void jni_SetCameraValue(long handle, double arg0, double arg1, double altitude, int arg3, double arg4, double arg5);

	public static native void jni_SetDuration(long handle, double value);

	public static native void jni_SetIsExcluded(long handle, boolean value);

	public static native void jni_SetMode(long handle, int arg0);

	public static native void jni_SetName(long handle, String value);

	public static native void jni_SetRotationItem(long handle, int index, double arg1, Object altitude, double arg3, Object clockWise);

	public static native void jni_SetSpeed(long handle, double value);

	public static native void jni_SetStyle(long handle, long arg0);

	public static native void jni_SetTurnSlowly(long handle, boolean value);

	public static native void jni_SetTurnTime(long handle, double value);

	public static native void jni_SetWaitTime(long handle, double value);

	public static native String jni_ToXML(long handle);
}
