package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through GeoStyleNative.
 */
public class GeoStyle extends InternalHandleDisposable {

	public GeoStyle(long arg0) {
		setHandle(arg0, false);
	}

	public GeoStyle() {
	}

	protected static void changeHandle(GeoStyle arg0, long arg1) {
		arg0.setHandle(arg1);
	}

	protected static void refreshHandle(GeoStyle arg0, long arg1) {
		arg0.setHandle(arg1);
	}

	private java.awt.Color m_fillBackColor;

	private boolean m_fillBackOpaque;

	private java.awt.Color m_fillForeColor;

	private double m_fillGradientAngle;

	private FillGradientMode m_fillGradientMode;

	private double m_fillGradientOffsetRatioX;

	private double m_fillGradientOffsetRatioY;

	private int m_fillOpaqueRate;

	private int m_fillSymbolID;

	private java.awt.Color m_lineColor;

	private int m_lineSymbolID;

	private double m_lineWidth;

	private double m_markerAngle;

	private Size2D m_markerSize;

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

	public static GeoStyle createInstance(long arg0) {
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

	public FillGradientMode getFillGradientMode() {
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

	public Size2D getMarkerSize() {
		return m_markerSize;
	}

	public int getMarkerSymbolID() {
		return m_markerSymbolID;
	}

	public void makeSureNativeObjectLive() {
		GeoStyleNative.jni_MakeSureNativeObjectLive(getHandle());
	}

	public void setFillBackColor(java.awt.Color value) {
		m_fillBackColor = value;
	}

	public void setFillBackOpaque(boolean value) {
		m_fillBackOpaque = value;
	}

	public void setFillForeColor(Object value) {
		m_fillForeColor = (java.awt.Color) value;
	}

	public void setFillGradientAngle(double value) {
		m_fillGradientAngle = value;
	}

	public void setFillGradientMode(FillGradientMode value) {
		m_fillGradientMode = value;
	}

	public void setFillGradientOffsetRatioX(double value) {
		m_fillGradientOffsetRatioX = value;
	}

	public void setFillGradientOffsetRatioY(double value) {
		m_fillGradientOffsetRatioY = value;
	}

	public void setFillOpaqueRate(int value) {
		m_fillOpaqueRate = value;
	}

	public void setFillSymbolID(int value) {
		m_fillSymbolID = value;
	}

	public void setLineColor(java.awt.Color value) {
		m_lineColor = value;
	}

	public void setLineSymbolID(int value) {
		m_lineSymbolID = value;
	}

	public void setLineWidth(double value) {
		m_lineWidth = value;
	}

	public void setMarkerAngle(double value) {
		m_markerAngle = value;
	}

	public void setMarkerSize(Size2D value) {
		m_markerSize = value;
	}

	public void setMarkerSymbolID(int value) {
		m_markerSymbolID = value;
	}
}
