package com.torrerio.realspace.threeddesigner;

import com.torrerio.data.Geometry3D;
import com.torrerio.data.Recordset;

/**
 * Stand-in for the native engine's Java API: engine work goes through SpatialQuery3DNative.
 */
public class SpatialQuery3D {

	public static PositionMode getRelativePosition(Geometry3D source, Geometry3D target) {
		return SpatialQuery3DNative.jni_GetRelativePosition(source, target);
	}

	public static int[] spatialQuery(Geometry3D source, Recordset recordset, PositionMode mode) {
		return SpatialQuery3DNative.jni_SpatialQuery(source, recordset, mode);
	}
}
