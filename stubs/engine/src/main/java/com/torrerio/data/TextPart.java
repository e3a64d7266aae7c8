package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes through TextPartNative.
 */
public class TextPart extends com.torrerio.data.InternalHandleDisposable {

	public TextPart() {
	}

	public TextPart(String arg0, com.torrerio.data.Point2D arg1) {
		m_text = arg0;
		m_anchorPoint = arg1;
	}

	private com.torrerio.data.Point2D m_anchorPoint;

	private double m_rotation;

	private String m_text;

	private double m_x;

	private double m_y;

	public double getRotation() {
		return m_rotation;
	}

	public String getText() {
		return m_text;
	}

	public double getX() {
		return m_x;
	}

	public double getY() {
		return m_y;
	}

	public void setAnchorPoint(com.torrerio.data.Point2D arg0) {
		m_anchorPoint = arg0;
	}

	public void setRotation(double arg0) {
		m_rotation = arg0;
	}

	public void setText(String arg0) {
		m_text = arg0;
	}

	public void setX(double arg0) {
		m_x = arg0;
	}

	public void setY(double arg0) {
		m_y = arg0;
	}
}
