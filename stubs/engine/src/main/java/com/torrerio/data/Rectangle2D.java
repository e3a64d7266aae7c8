package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an axis-aligned rectangle given by its left, bottom,
 * right and top coordinates.
 */
public class Rectangle2D {
	private double m_left;
	private double m_bottom;
	private double m_right;
	private double m_top;

	public Rectangle2D() {
	}

	public Rectangle2D(double left, double bottom, double right, double top) {
		m_left = left;
		m_bottom = bottom;
		m_right = right;
		m_top = top;
	}

	public Rectangle2D(Point2D leftBottom, Point2D rightTop) {
		this(leftBottom.getX(), leftBottom.getY(), rightTop.getX(), rightTop.getY());
	}

	public Rectangle2D(Point2D leftBottom, Size2D size) {
		this(leftBottom.getX(), leftBottom.getY(), leftBottom.getX() + size.getWidth(), leftBottom.getY() + size.getHeight());
	}

	public Rectangle2D(Rectangle2D rectangle) {
		this(rectangle.m_left, rectangle.m_bottom, rectangle.m_right, rectangle.m_top);
	}

	public double getLeft() {
		return m_left;
	}

	public void setLeft(double left) {
		m_left = left;
	}

	public double getBottom() {
		return m_bottom;
	}

	public void setBottom(double bottom) {
		m_bottom = bottom;
	}

	public double getRight() {
		return m_right;
	}

	public void setRight(double right) {
		m_right = right;
	}

	public double getTop() {
		return m_top;
	}

	public void setTop(double top) {
		m_top = top;
	}

	public double getWidth() {
		return m_right - m_left;
	}

	public double getHeight() {
		return m_top - m_bottom;
	}

	public Point2D getCenter() {
		return new Point2D((m_left + m_right) / 2, (m_bottom + m_top) / 2);
	}

	public boolean isEmpty() {
		return getWidth() <= 0 || getHeight() <= 0;
	}

	public void setEmpty() {
		m_left = m_bottom = m_right = m_top = 0;
	}

	public boolean contains(Point2D point) {
		return point.getX() >= m_left && point.getX() <= m_right && point.getY() >= m_bottom && point.getY() <= m_top;
	}

	public boolean contains(Rectangle2D rectangle) {
		return rectangle.m_left >= m_left && rectangle.m_right <= m_right && rectangle.m_bottom >= m_bottom
				&& rectangle.m_top <= m_top;
	}

	public boolean hasIntersection(Rectangle2D rectangle) {
		return rectangle.m_left <= m_right && rectangle.m_right >= m_left && rectangle.m_bottom <= m_top
				&& rectangle.m_top >= m_bottom;
	}

	public boolean intersect(Rectangle2D rectangle) {
		if (!hasIntersection(rectangle)) {
			setEmpty();
			return false;
		}
		m_left = Math.max(m_left, rectangle.m_left);
		m_bottom = Math.max(m_bottom, rectangle.m_bottom);
		m_right = Math.min(m_right, rectangle.m_right);
		m_top = Math.min(m_top, rectangle.m_top);
		return true;
	}

	public void union(Rectangle2D rectangle) {
		m_left = Math.min(m_left, rectangle.m_left);
		m_bottom = Math.min(m_bottom, rectangle.m_bottom);
		m_right = Math.max(m_right, rectangle.m_right);
		m_top = Math.max(m_top, rectangle.m_top);
	}

	public void offset(double dx, double dy) {
		m_left += dx;
		m_right += dx;
		m_bottom += dy;
		m_top += dy;
	}

	public void inflate(double dx, double dy) {
		m_left -= dx;
		m_right += dx;
		m_bottom -= dy;
		m_top += dy;
	}

	/**
	 * The rectangle as JSON in the form the server's REST interfaces read bounds:
	 * {"leftBottom":{"x":left,"y":bottom},"rightTop":{"x":right,"y":top}}.
	 */
	public String toJson() {
		return "{\"leftBottom\":{\"x\":" + m_left + ",\"y\":" + m_bottom + "},\"rightTop\":{\"x\":" + m_right
				+ ",\"y\":" + m_top + "}}";
	}

	@Override
	public Rectangle2D clone() {
		return new Rectangle2D(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Rectangle2D)) {
			return false;
		}
		Rectangle2D other = (Rectangle2D) obj;
		return Toolkit.isZero(m_left - other.m_left) && Toolkit.isZero(m_bottom - other.m_bottom)
				&& Toolkit.isZero(m_right - other.m_right) && Toolkit.isZero(m_top - other.m_top);
	}

	@Override
	public int hashCode() {
		return (int) (Double.doubleToLongBits(m_left) ^ Double.doubleToLongBits(m_top) ^ Double.doubleToLongBits(m_right) ^ Double.doubleToLongBits(m_bottom));
	}

	@Override
	public String toString() {
		return "{Left=" + m_left + ",Bottom=" + m_bottom + ",Right=" + m_right + ",Top=" + m_top + "}";
	}
}
