package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through CoordSysTransRunnableArgsNative.
 */
public class CoordSysTransRunnableArgs extends com.torrerio.data.InternalHandleDisposable {

	public CoordSysTransRunnableArgs() {
	}

	public CoordSysTransRunnableArgs(com.torrerio.data.Point2D[] arg0, com.torrerio.data.Point3D[] arg1, com.torrerio.data.PrjCoordSys arg2, com.torrerio.data.PrjCoordSys arg3, com.torrerio.data.CoordSysTransParameter arg4, com.torrerio.data.CoordSysTransMethod arg5, com.torrerio.data.CoordSysTransRunnableAction arg6) {
		setHandle(CoordSysTransRunnableArgsNative.jni_New(arg0, arg1, arg2, arg3, arg4, arg5, arg6), true);
	}

	public Object getAction() {
		return CoordSysTransRunnableArgsNative.jni_GetAction(getHandle());
	}

	public Object getPoint2ds() {
		return CoordSysTransRunnableArgsNative.jni_GetPoint2ds(getHandle());
	}
}
