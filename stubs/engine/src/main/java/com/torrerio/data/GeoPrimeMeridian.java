package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through GeoPrimeMeridianNative.
 */
public class GeoPrimeMeridian extends com.torrerio.data.InternalHandleDisposable {

	public GeoPrimeMeridian() {
	}

	private double m_longitudeValue;

	private String m_name;

	private com.torrerio.data.GeoPrimeMeridianType m_type;

	public double getLongitudeValue() {
		return m_longitudeValue;
	}

	public String getName() {
		return m_name;
	}

	public com.torrerio.data.GeoPrimeMeridianType getType() {
		return m_type;
	}

	public void setLongitudeValue(double arg0) {
		m_longitudeValue = arg0;
	}

	public void setName(String arg0) {
		m_name = arg0;
	}

	public void setType(com.torrerio.data.GeoPrimeMeridianType arg0) {
		m_type = arg0;
	}
}
