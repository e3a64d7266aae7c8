/*
 * Forwards GeoStyle's handle-based createInstance and clearHandle to this package; its private
 * constructor keeps it uninstantiated.
 */
package com.torrerio.ui;

import com.torrerio.data.GeoStyle;

class InternalMappingGeoStyle extends GeoStyle {

	private InternalMappingGeoStyle() {
		super();
	}

	public static final GeoStyle createInstance(long handle) {
		return GeoStyle.createInstance(handle);
	}

	public static final void clearHandle(GeoStyle geostyle) {
		GeoStyle.clearHandle(geostyle);
	}
}
