package com.torrerio.realspace.threeddesigner;

import com.torrerio.data.Geometry3D;

/**
 * Stand-in for the native engine's Java API: engine work goes through BooleanOperator3DNative.
 */
public class BooleanOperator3D {

	public static Geometry3D intersect(Geometry3D first, Geometry3D second) {
		return BooleanOperator3DNative.jni_Intersect(first, second);
	}

	public static Geometry3D erase(Geometry3D first, Geometry3D second) {
		return BooleanOperator3DNative.jni_Erase(first, second);
	}

	public static Geometry3D union(Geometry3D first, Geometry3D second) {
		return BooleanOperator3DNative.jni_Union(first, second);
	}
}
