package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class CoordSysTransRunnableArgsNative {
	private CoordSysTransRunnableArgsNative() {
	}

	public static native Object jni_GetAction(long handle);

	public static native Point2Ds jni_GetPoint2ds(long handle);

	public static native long jni_New(Point2D[] arg0, Point3D[] arg1, PrjCoordSys arg2, PrjCoordSys arg3, CoordSysTransParameter arg4, CoordSysTransMethod arg5, CoordSysTransRunnableAction arg6);
}
