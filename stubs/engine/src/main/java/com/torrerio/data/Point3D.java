package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a point with x, y and z coordinates.
 */
public class Point3D {
	public double x;
	public double y;
	public double z;

	public Point3D() {
	}

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point3D(Point3D point) {
		this(point.x, point.y, point.z);
	}

	public static Point3D getEMPTY() {
		return new Point3D(Double.NaN, Double.NaN, Double.NaN);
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

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public boolean isEmpty() {
		return Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z);
	}

	@Override
	public Point3D clone() {
		return new Point3D(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point3D)) {
			return false;
		}
		Point3D other = (Point3D) obj;
		return Toolkit.isZero(x - other.x) && Toolkit.isZero(y - other.y) && Toolkit.isZero(z - other.z);
	}

	@Override
	public int hashCode() {
		return (Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode()) * 31 + Double.valueOf(z).hashCode();
	}

	@Override
	public String toString() {
		return "{X=" + x + ",Y=" + y + ",Z=" + z + "}";
	}
}
