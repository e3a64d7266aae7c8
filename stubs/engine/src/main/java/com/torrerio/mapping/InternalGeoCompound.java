package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.GeoCompound from this package.
 */
class InternalGeoCompound extends com.torrerio.data.GeoCompound {
	private InternalGeoCompound() {
	}

	public static com.torrerio.data.GeoCompound createInstance(long arg0) {
		return (com.torrerio.data.GeoCompound) com.torrerio.data.GeoCompound.createInstance(arg0);
	}
}
