package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CoordSysTransRunnableArgsNative {
	private CoordSysTransRunnableArgsNative() {
	}

	public static native Object jni_GetAction(long arg0);

	public static native Object jni_GetPoint2ds(long arg0);

	public static native long jni_New(com.torrerio.data.Point2D[] arg0, com.torrerio.data.Point3D[] arg1, com.torrerio.data.PrjCoordSys arg2, com.torrerio.data.PrjCoordSys arg3, com.torrerio.data.CoordSysTransParameter arg4, com.torrerio.data.CoordSysTransMethod arg5, com.torrerio.data.CoordSysTransRunnableAction arg6);
}
