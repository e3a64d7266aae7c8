package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * CoordSysTransRunnableArgsNative.
 */
public class CoordSysTransRunnableArgs extends InternalHandleDisposable {

	public CoordSysTransRunnableArgs() {
	}

	public CoordSysTransRunnableArgs(Point2D[] arg0, Point3D[] arg1, PrjCoordSys arg2, PrjCoordSys arg3, CoordSysTransParameter arg4, CoordSysTransMethod arg5, CoordSysTransRunnableAction arg6) {
		setHandle(CoordSysTransRunnableArgsNative.jni_New(arg0, arg1, arg2, arg3, arg4, arg5, arg6), true);
	}

	public Object getAction() {
		return CoordSysTransRunnableArgsNative.jni_GetAction(getHandle());
	}

	public Point2Ds getPoint2ds() {
		return CoordSysTransRunnableArgsNative.jni_GetPoint2ds(getHandle());
	}
}
