package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a width and a height.
 */
public class Size2D {
	private double m_width;
	private double m_height;

	public Size2D() {
	}

	public Size2D(double width, double height) {
		m_width = width;
		m_height = height;
	}

	public Size2D(Size2D size) {
		this(size.m_width, size.m_height);
	}

	public double getWidth() {
		return m_width;
	}

	public void setWidth(double width) {
		m_width = width;
	}

	public double getHeight() {
		return m_height;
	}

	public void setHeight(double height) {
		m_height = height;
	}

	public boolean isEmpty() {
		return m_width == 0 && m_height == 0;
	}

	@Override
	public Size2D clone() {
		return new Size2D(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Size2D)) {
			return false;
		}
		Size2D other = (Size2D) obj;
		return m_width == other.m_width && m_height == other.m_height;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(m_width).hashCode() * 31 + Double.valueOf(m_height).hashCode();
	}

	@Override
	public String toString() {
		return "{Width=" + m_width + ",Height=" + m_height + "}";
	}
}
