package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through GeoSpheroidNative.
 */
public class GeoSpheroid extends InternalHandleDisposable {

	public GeoSpheroid() {
	}

	private double m_axis;

	private double m_flatten;

	private String m_name;

	private GeoSpheroidType m_type;

	public double getAxis() {
		return m_axis;
	}

	public double getFlatten() {
		return m_flatten;
	}

	public String getName() {
		return m_name;
	}

	public GeoSpheroidType getType() {
		return m_type;
	}

	public void setAxis(double value) {
		m_axis = value;
	}

	public void setFlatten(double value) {
		m_flatten = value;
	}

	public void setName(String value) {
		m_name = value;
	}

	public void setType(GeoSpheroidType value) {
		m_type = value;
	}
}
