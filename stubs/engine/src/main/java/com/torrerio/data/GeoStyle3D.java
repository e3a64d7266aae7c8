package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through GeoStyle3DNative.
 */
public class GeoStyle3D extends InternalHandleDisposable {

	public GeoStyle3D() {
	}

	protected static void changeHandle(GeoStyle3D arg0, long arg1) {
		arg0.setHandle(arg1);
	}

	protected static GeoStyle3D createInstance(long arg0) {
		GeoStyle3D instance = new GeoStyle3D();
		instance.setHandle(arg0, false);
		return instance;
	}

	protected static void refreshHandle(GeoStyle3D arg0, long arg1) {
		arg0.setHandle(arg1);
	}

	private double m_bottomAltitude;

	private double m_extendedHeight;

	private double m_lineWidth;

	private double m_markerSize;

	private double m_tilingU;

	private double m_tilingV;

	private String m_topTextureFile;

	public GeoStyle3D clone() {
		GeoStyle3D copy = new GeoStyle3D();
		copy.m_bottomAltitude = m_bottomAltitude;
		copy.m_extendedHeight = m_extendedHeight;
		copy.m_lineWidth = m_lineWidth;
		copy.m_markerSize = m_markerSize;
		copy.m_tilingU = m_tilingU;
		copy.m_tilingV = m_tilingV;
		copy.m_topTextureFile = m_topTextureFile;
		return copy;
	}

	public AltitudeMode getAltitudeMode() {
		return GeoStyle3DNative.jni_GetAltitudeMode(getHandle());
	}

	public double getBottomAltitude() {
		return m_bottomAltitude;
	}

	public double getExtendedHeight() {
		return m_extendedHeight;
	}

	public java.awt.Color getFillForeColor() {
		return GeoStyle3DNative.jni_GetFillForeColor(getHandle());
	}

	public FillMode3D getFillMode() {
		return GeoStyle3DNative.jni_GetFillMode(getHandle());
	}

	public java.awt.Color getLineColor() {
		return GeoStyle3DNative.jni_GetLineColor(getHandle());
	}

	public double getLineWidth() {
		return m_lineWidth;
	}

	public java.awt.Color getMarkerColor() {
		return GeoStyle3DNative.jni_GetMarkerColor(getHandle());
	}

	public double getMarkerSize() {
		return m_markerSize;
	}

	public String[] getSideTextureFiles() {
		return GeoStyle3DNative.jni_GetSideTextureFiles(getHandle());
	}

	public double getTilingU() {
		return m_tilingU;
	}

	public double getTilingV() {
		return m_tilingV;
	}

	public String getTopTextureFile() {
		return m_topTextureFile;
	}

	public void setFillForeColor(Object value) {
		GeoStyle3DNative.jni_SetFillForeColor(getHandle(), value);
	}

	public String toXML() {
		return GeoStyle3DNative.jni_ToXML(getHandle());
	}
}
