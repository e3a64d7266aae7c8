/*
 * Describes a 2D ellipse by its center point, a rotation and its two semi-axes on top of Geometry.
 * The full constructor stores the caller's center as it is, while the copy constructor makes its
 * own copy. getCenter hands out the stored point. equals requires the parent check and a
 * comparison of all four shape fields to pass, and hashCode mixes the parent hash with those same
 * fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java 端的椭圆类。
 * 椭圆对象。
 */
public class GeoEllipse extends Geometry {
	private static final long serialVersionUID = 1L;

	/**
	 * 椭圆中心点。
	 */
	public Point2D center;

	/**
	 * 旋转角度。
	 */
	public double rotation;

	/**
	 * 椭圆长轴半径。
	 */
	public double semimajorAxis;

	/**
	 * 椭圆短轴半径。
	 */
	public double semiminorAxis;

	/**
	 * 椭圆默认构造函数。
	 */
	public GeoEllipse() {
		this.type = GeometryType.ELLIPSE;
	}

	/**
	 * 椭圆构造函数。
	 * 
	 * @param id
	 *            椭圆标记值。
	 * @param center
	 *            椭圆中心点。
	 * @param rotation
	 *            旋转角度。
	 * @param semimajorAxis
	 *            椭圆长轴半径。
	 * @param semiminorAxis
	 *            椭圆短轴半径。
	 */
	public GeoEllipse(int id, Point2D center, double rotation, double semimajorAxis, double semiminorAxis) {
		this.id = id;
		this.type = GeometryType.ELLIPSE;
		// The caller's Point2D is stored as it is, so later changes to that object show up in this
		// ellipse.
		this.center = center;
		this.rotation = rotation;
		this.semimajorAxis = semimajorAxis;
		this.semiminorAxis = semiminorAxis;
	}

	/**
	 * 拷贝构造函数。
	 * 
	 * @param geoEllipse 源椭圆对象。
	 */
	public GeoEllipse(GeoEllipse geoEllipse) {
		super(geoEllipse);

		// The center Point2D is copied, like the points in GeoCurve, so the two ellipses do not
		// share it.
		this.center = geoEllipse.center == null ? null : new Point2D(geoEllipse.center);
		this.rotation = geoEllipse.rotation;
		this.semimajorAxis = geoEllipse.semimajorAxis;
		this.semiminorAxis = geoEllipse.semiminorAxis;
	}

	@Override
	public Point2D getCenter() {
		// The stored Point2D itself is returned, not a copy, so the caller and the ellipse share
		// that object.
		return this.center;
	}

	@Override
	public boolean equals(Object obj) {
		// A reference to the same object returns true at once. Otherwise both the parent check and
		// the field check must hold.
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// GeoEllipse's superclass is Geometry, so the first test is false and the result rests on
		// Geometry.equals.
		if (GeoEllipse.class.getSuperclass().equals(Object.class) || super.equals(obj)) {
			return true;
		}
		return false;
	}

	private boolean equalTo(Object objToEqual) {
		EqualsBuilder equalsBuilder;
		GeoEllipse objEqual = null;

		// If this point is reached, null or any argument that is not a GeoEllipse returns false,
		// while a subclass of GeoEllipse passes.
		if (objToEqual instanceof GeoEllipse) {
			objEqual = (GeoEllipse) objToEqual;
		} else {
			return false;
		}

		equalsBuilder = new EqualsBuilder();
		// center is compared with Point2D.equals, and null matches only null. The three doubles
		// are compared by bit pattern, so a rotation of 0.0 differs from -0.0.
		equalsBuilder.append(this.center, objEqual.center);
		equalsBuilder.append(this.rotation, objEqual.rotation);
		equalsBuilder.append(this.semimajorAxis, objEqual.semimajorAxis);
		equalsBuilder.append(this.semiminorAxis, objEqual.semiminorAxis);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder;
		// The parent hash goes in first, then the same four fields that equals compares, so
		// ellipses that are equal hash alike.
		hashCodeBuilder = new HashCodeBuilder(3212111, 3212113);
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(this.center);
		hashCodeBuilder.append(this.rotation);
		hashCodeBuilder.append(this.semimajorAxis);
		hashCodeBuilder.append(this.semiminorAxis);

		return hashCodeBuilder.toHashCode();
	}
}
