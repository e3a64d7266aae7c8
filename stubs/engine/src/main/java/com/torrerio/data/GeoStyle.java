package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through GeoStyleNative.
 */
public class GeoStyle extends com.torrerio.data.InternalHandleDisposable {

	public GeoStyle(long arg0) {
		setHandle(arg0, false);
	}

	public GeoStyle() {
	}

	protected static void changeHandle(com.torrerio.data.GeoStyle arg0, long arg1) {
		arg0.setHandle(arg1);
	}

	protected static void refreshHandle(com.torrerio.data.GeoStyle arg0, long arg1) {
		arg0.setHandle(arg1);
	}

	private java.awt.Color m_fillBackColor;

	private boolean m_fillBackOpaque;

	private java.awt.Color m_fillForeColor;

	private double m_fillGradientAngle;

	private com.torrerio.data.FillGradientMode m_fillGradientMode;

	private double m_fillGradientOffsetRatioX;

	private double m_fillGradientOffsetRatioY;

	private int m_fillOpaqueRate;

	private int m_fillSymbolID;

	private java.awt.Color m_lineColor;

	private int m_lineSymbolID;

	private double m_lineWidth;

	private double m_markerAngle;

	private com.torrerio.data.Size2D m_markerSize;

	private int m_markerSymbolID;

	public GeoStyle clone() {
		GeoStyle copy = new GeoStyle();
		copy.m_fillBackColor = m_fillBackColor;
		copy.m_fillBackOpaque = m_fillBackOpaque;
		copy.m_fillForeColor = m_fillForeColor;
		copy.m_fillGradientAngle = m_fillGradientAngle;
		copy.m_fillGradientMode = m_fillGradientMode;
		copy.m_fillGradientOffsetRatioX = m_fillGradientOffsetRatioX;
		copy.m_fillGradientOffsetRatioY = m_fillGradientOffsetRatioY;
		copy.m_fillOpaqueRate = m_fillOpaqueRate;
		copy.m_fillSymbolID = m_fillSymbolID;
		copy.m_lineColor = m_lineColor;
		copy.m_lineSymbolID = m_lineSymbolID;
		copy.m_lineWidth = m_lineWidth;
		copy.m_markerAngle = m_markerAngle;
		copy.m_markerSize = m_markerSize;
		copy.m_markerSymbolID = m_markerSymbolID;
		return copy;
	}

	public static com.torrerio.data.GeoStyle createInstance(long arg0) {
		return GeoStyleNative.jni_CreateInstance(arg0);
	}

	public java.awt.Color getFillBackColor() {
		return m_fillBackColor;
	}

	public boolean getFillBackOpaque() {
		return m_fillBackOpaque;
	}

	public java.awt.Color getFillForeColor() {
		return m_fillForeColor;
	}

	public double getFillGradientAngle() {
		return m_fillGradientAngle;
	}

	public com.torrerio.data.FillGradientMode getFillGradientMode() {
		return m_fillGradientMode;
	}

	public double getFillGradientOffsetRatioX() {
		return m_fillGradientOffsetRatioX;
	}

	public double getFillGradientOffsetRatioY() {
		return m_fillGradientOffsetRatioY;
	}

	public int getFillOpaqueRate() {
		return m_fillOpaqueRate;
	}

	public int getFillSymbolID() {
		return m_fillSymbolID;
	}

	public java.awt.Color getLineColor() {
		return m_lineColor;
	}

	public int getLineSymbolID() {
		return m_lineSymbolID;
	}

	public double getLineWidth() {
		return m_lineWidth;
	}

	public double getMarkerAngle() {
		return m_markerAngle;
	}

	public com.torrerio.data.Size2D getMarkerSize() {
		return m_markerSize;
	}

	public int getMarkerSymbolID() {
		return m_markerSymbolID;
	}

	public void makeSureNativeObjectLive() {
		GeoStyleNative.jni_MakeSureNativeObjectLive(getHandle());
	}

	public void setFillBackColor(java.awt.Color arg0) {
		m_fillBackColor = arg0;
	}

	public void setFillBackOpaque(boolean arg0) {
		m_fillBackOpaque = arg0;
	}

	public void setFillForeColor(Object arg0) {
		m_fillForeColor = (java.awt.Color) arg0;
	}

	public void setFillGradientAngle(double arg0) {
		m_fillGradientAngle = arg0;
	}

	public void setFillGradientMode(com.torrerio.data.FillGradientMode arg0) {
		m_fillGradientMode = arg0;
	}

	public void setFillGradientOffsetRatioX(double arg0) {
		m_fillGradientOffsetRatioX = arg0;
	}

	public void setFillGradientOffsetRatioY(double arg0) {
		m_fillGradientOffsetRatioY = arg0;
	}

	public void setFillOpaqueRate(int arg0) {
		m_fillOpaqueRate = arg0;
	}

	public void setFillSymbolID(int arg0) {
		m_fillSymbolID = arg0;
	}

	public void setLineColor(java.awt.Color arg0) {
		m_lineColor = arg0;
	}

	public void setLineSymbolID(int arg0) {
		m_lineSymbolID = arg0;
	}

	public void setLineWidth(double arg0) {
		m_lineWidth = arg0;
	}

	public void setMarkerAngle(double arg0) {
		m_markerAngle = arg0;
	}

	public void setMarkerSize(com.torrerio.data.Size2D arg0) {
		m_markerSize = arg0;
	}

	public void setMarkerSymbolID(int arg0) {
		m_markerSymbolID = arg0;
	}
}
