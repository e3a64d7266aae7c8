package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.GeoText from this package.
 */
class InternalGeoText extends com.torrerio.data.GeoText {
	private InternalGeoText() {
	}

	public static com.torrerio.data.GeoText createInstance(long arg0) {
		return com.torrerio.data.GeoText.createInstance(arg0);
	}
}
