package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through GeoDatumNative.
 */
public class GeoDatum extends InternalHandleDisposable {

	public GeoDatum() {
	}

	private GeoSpheroid m_geoSpheroid;

	private String m_name;

	private GeoDatumType m_type;

	public GeoSpheroid getGeoSpheroid() {
		return m_geoSpheroid;
	}

	public String getName() {
		return m_name;
	}

	public GeoDatumType getType() {
		return m_type;
	}

	public void setGeoSpheroid(GeoSpheroid value) {
		m_geoSpheroid = value;
	}

	public void setName(String value) {
		m_name = value;
	}

	public void setType(GeoDatumType value) {
		m_type = value;
	}
}
