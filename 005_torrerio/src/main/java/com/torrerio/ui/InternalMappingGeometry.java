/*
 * Abstract, never-instantiated Geometry subclass that forwards handle-based instance creation and
 * spatial-data retrieval to Geometry's internal methods.
 */
package com.torrerio.ui;

import com.torrerio.data.Geometry;

abstract class InternalMappingGeometry extends Geometry {

	private InternalMappingGeometry() {
		super();
	}

	public static Geometry createInstance2(long handle) {
		return Geometry.internalCreateInstance(handle);
	}

	public static int[] getSpatialData2(long handle) {
		return Geometry.internalGetSpatialData(handle);
	}

}
