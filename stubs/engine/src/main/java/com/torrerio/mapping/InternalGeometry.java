package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.Geometry from this package.
 */
class InternalGeometry extends com.torrerio.data.Geometry {
	private InternalGeometry() {
	}

	public static com.torrerio.data.Geometry createInstance(long arg0) {
		return com.torrerio.data.Geometry.createInstance(arg0);
	}

	public static com.torrerio.data.Geometry createInstance2(long arg0) {
		return com.torrerio.data.Geometry.createInstance2(arg0);
	}

	public static com.torrerio.data.Geometry createInstance2(long geometryHandle, com.torrerio.data.Workspace workspace) {
		return com.torrerio.data.Geometry.createInstance2(geometryHandle, workspace);
	}

	public static com.torrerio.data.Geometry internalCreateInstance(long arg0) {
		return com.torrerio.data.Geometry.internalCreateInstance(arg0);
	}

	public static int[] internalGetSpatialData(long arg0) {
		return com.torrerio.data.Geometry.internalGetSpatialData(arg0);
	}
}
