package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: its settings are held in Java; other work goes
 * through TextPartNative.
 */
public class TextPart extends InternalHandleDisposable {

	public TextPart() {
	}

	public TextPart(String arg0, Point2D arg1) {
		m_text = arg0;
		m_anchorPoint = arg1;
	}

	private Point2D m_anchorPoint;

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

	public void setAnchorPoint(Point2D value) {
		m_anchorPoint = value;
	}

	public void setRotation(double value) {
		m_rotation = value;
	}

	public void setText(String value) {
		m_text = value;
	}

	public void setX(double value) {
		m_x = value;
	}

	public void setY(double value) {
		m_y = value;
	}
}
