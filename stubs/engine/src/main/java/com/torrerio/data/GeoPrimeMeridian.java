package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through GeoPrimeMeridianNative.
 */
public class GeoPrimeMeridian extends InternalHandleDisposable {

	public GeoPrimeMeridian() {
	}

	private double m_longitudeValue;

	private String m_name;

	private GeoPrimeMeridianType m_type;

	public double getLongitudeValue() {
		return m_longitudeValue;
	}

	public String getName() {
		return m_name;
	}

	public GeoPrimeMeridianType getType() {
		return m_type;
	}

	public void setLongitudeValue(double value) {
		m_longitudeValue = value;
	}

	public void setName(String value) {
		m_name = value;
	}

	public void setType(GeoPrimeMeridianType value) {
		m_type = value;
	}
}
