package com.torrerio.realspace.threeddesigner;

import com.torrerio.data.Geometry3D;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class BooleanOperator3DNative {
	private BooleanOperator3DNative() {
	}

	public static native Geometry3D jni_Intersect(Geometry3D first, Geometry3D second);

	public static native Geometry3D jni_Erase(Geometry3D first, Geometry3D second);

	public static native Geometry3D jni_Union(Geometry3D first, Geometry3D second);
}
