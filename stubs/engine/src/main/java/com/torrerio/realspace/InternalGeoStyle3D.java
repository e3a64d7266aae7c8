package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.GeoStyle3D from this package.
 */
class InternalGeoStyle3D extends com.torrerio.data.GeoStyle3D {
	private InternalGeoStyle3D() {
	}

	public static void changeHandle(com.torrerio.data.GeoStyle3D arg0, long arg1) {
		com.torrerio.data.GeoStyle3D.changeHandle(arg0, arg1);
	}

	public static com.torrerio.data.GeoStyle3D createInstance(long arg0) {
		return com.torrerio.data.GeoStyle3D.createInstance(arg0);
	}

	public static void refreshHandle(com.torrerio.data.GeoStyle3D arg0, long arg1) {
		com.torrerio.data.GeoStyle3D.refreshHandle(arg0, arg1);
	}
}
