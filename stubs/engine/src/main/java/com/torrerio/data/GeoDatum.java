package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through GeoDatumNative.
 */
public class GeoDatum extends com.torrerio.data.InternalHandleDisposable {

	public GeoDatum() {
	}

	private com.torrerio.data.GeoSpheroid m_geoSpheroid;

	private String m_name;

	private com.torrerio.data.GeoDatumType m_type;

	public com.torrerio.data.GeoSpheroid getGeoSpheroid() {
		return m_geoSpheroid;
	}

	public String getName() {
		return m_name;
	}

	public com.torrerio.data.GeoDatumType getType() {
		return m_type;
	}

	public void setGeoSpheroid(com.torrerio.data.GeoSpheroid arg0) {
		m_geoSpheroid = arg0;
	}

	public void setName(String arg0) {
		m_name = arg0;
	}

	public void setType(com.torrerio.data.GeoDatumType arg0) {
		m_type = arg0;
	}
}
