package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through GeoSpheroidNative.
 */
public class GeoSpheroid extends com.torrerio.data.InternalHandleDisposable {

	public GeoSpheroid() {
	}

	private double m_axis;

	private double m_flatten;

	private String m_name;

	private com.torrerio.data.GeoSpheroidType m_type;

	public double getAxis() {
		return m_axis;
	}

	public double getFlatten() {
		return m_flatten;
	}

	public String getName() {
		return m_name;
	}

	public com.torrerio.data.GeoSpheroidType getType() {
		return m_type;
	}

	public void setAxis(double arg0) {
		m_axis = arg0;
	}

	public void setFlatten(double arg0) {
		m_flatten = arg0;
	}

	public void setName(String arg0) {
		m_name = arg0;
	}

	public void setType(com.torrerio.data.GeoSpheroidType arg0) {
		m_type = arg0;
	}
}
