package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: engine work goes through TextPartNative.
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

	public double getRotation() {
		return m_rotation;
	}

	public String getText() {
		return m_text;
	}

	public Object getX() {
		return TextPartNative.jni_GetX(getHandle());
	}

	public Object getY() {
		return TextPartNative.jni_GetY(getHandle());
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
}
