package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a point with x and y coordinates.
 */
public class Point2D {
	public double x;
	public double y;

	public Point2D() {
	}

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point2D(Point2D point) {
		x = point.x;
		y = point.y;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public boolean isEmpty() {
		return Double.isNaN(x) || Double.isNaN(y);
	}

	public void offset(double dx, double dy) {
		x += dx;
		y += dy;
	}

	@Override
	public Point2D clone() {
		return new Point2D(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point2D)) {
			return false;
		}
		Point2D other = (Point2D) obj;
		return Toolkit.isZero(x - other.x) && Toolkit.isZero(y - other.y);
	}

	@Override
	public int hashCode() {
		return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
	}

	@Override
	public String toString() {
		return "{X=" + x + ",Y=" + y + "}";
	}
}
