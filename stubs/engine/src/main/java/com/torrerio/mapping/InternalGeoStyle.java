package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: reaches the protected static members of
 * com.torrerio.data.GeoStyle from this package.
 */
class InternalGeoStyle extends com.torrerio.data.GeoStyle {
	private InternalGeoStyle() {
	}

	public static void changeHandle(com.torrerio.data.GeoStyle arg0, long arg1) {
		com.torrerio.data.GeoStyle.changeHandle(arg0, arg1);
	}

	public static com.torrerio.data.GeoStyle createInstance(long arg0) {
		return com.torrerio.data.GeoStyle.createInstance(arg0);
	}

	public static void refreshHandle(com.torrerio.data.GeoStyle style, long arg1) {
		com.torrerio.data.GeoStyle.refreshHandle(style, arg1);
	}
}
