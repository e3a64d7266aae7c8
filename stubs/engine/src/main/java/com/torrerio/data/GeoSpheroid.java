package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through GeoSpheroidNative.
 */
public class GeoSpheroid extends com.torrerio.data.InternalHandleDisposable {

	public GeoSpheroid() {
	}

	private double m_axis;

	private double m_flatten;

	private com.torrerio.data.GeoSpheroidType m_type;

	public double getAxis() {
		return m_axis;
	}

	public double getFlatten() {
		return m_flatten;
	}

	public Object getName() {
		return GeoSpheroidNative.jni_GetName(getHandle());
	}

	public com.torrerio.data.GeoSpheroidType getType() {
		return m_type;
	}

	public void setType(com.torrerio.data.GeoSpheroidType arg0) {
		m_type = arg0;
	}
}
