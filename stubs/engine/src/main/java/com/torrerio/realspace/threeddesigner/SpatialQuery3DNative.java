package com.torrerio.realspace.threeddesigner;

import com.torrerio.data.Geometry3D;
import com.torrerio.data.Recordset;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SpatialQuery3DNative {
	private SpatialQuery3DNative() {
	}

	public static native PositionMode jni_GetRelativePosition(Geometry3D source, Geometry3D target);

	public static native int[] jni_SpatialQuery(Geometry3D source, Recordset recordset, PositionMode mode);
}
