/*
 * Describes a 2D elliptic arc by a center point, a rotation, two semi-axes, a start angle and a
 * sweep angle on top of Geometry. Both the full constructor and the copy constructor keep the
 * given center object rather than copying it. getCenter hands out that stored point. equals
 * requires the parent check and a comparison of all six shape fields to pass, and hashCode mixes
 * the parent hash with those same fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java 端的椭圆弧类。
 * 椭圆弧类。
 */
public class GeoEllipticArc extends Geometry {
	private static final long serialVersionUID = 1L;

	/**
	 * 椭圆中心点。
	 */
	public Point2D center;

	/**
	 * 椭圆弧长轴半径。
	 */
	public double semimajorAxis;
	/**
	 * 椭圆弧短轴半径。
	 */
	public double semiminorAxis;

	/**
	 * 椭圆弧起始角度。
	 */
	public double startAngle;

	/**
	 * 椭圆弧扫描角度。
	 */
	public double sweepAngle;

	/**
	 * 旋转角度。
	 */
	public double rotation;

	/**
	 * Only the type tag is set here, so every double starts at 0.0 and center starts as null.
	 */
	public GeoEllipticArc() {
		this.type = GeometryType.ELLIPTICARC;
	}

	/**
	 * 椭圆弧构造函数。
	 * 
	 * @param id
	 *            椭圆弧标记值。
	 * @param center
	 *            椭圆弧的中心点。
	 * @param rotation
	 *            旋转角度。
	 * @param semimajorAxis
	 *            椭圆弧长轴半径。
	 * @param semiminorAxis
	 *            椭圆弧短轴半径。
	 * @param startAngle
	 *            椭圆弧起始角度。
	 * @param sweepAngle
	 *            椭圆弧扫描角度。
	 */
	public GeoEllipticArc(int id, Point2D center, double rotation, double semimajorAxis, double semiminorAxis,
			double startAngle, double sweepAngle) {
		this.id = id;
		this.type = GeometryType.ELLIPTICARC;
		// The caller's Point2D is stored as it is, so later changes to that object show up in this
		// arc.
		this.center = center;
		this.rotation = rotation;
		this.semimajorAxis = semimajorAxis;
		this.semiminorAxis = semiminorAxis;
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
	}

	/**
	 * 拷贝构造函数。
	 * 
	 * @param geoEllipticArc 源椭圆弧对象。
	 */
	public GeoEllipticArc(GeoEllipticArc geoEllipticArc) {
		super(geoEllipticArc);
		// The center is assigned by reference, so the copy and the source hold the same Point2D
		// instance. This differs from GeoEllipse's copy constructor.
		this.center = geoEllipticArc.center;
		this.rotation = geoEllipticArc.rotation;
		this.semimajorAxis = geoEllipticArc.semimajorAxis;
		this.semiminorAxis = geoEllipticArc.semiminorAxis;
		this.startAngle = geoEllipticArc.startAngle;
		this.sweepAngle = geoEllipticArc.sweepAngle;
	}

	@Override
	public Point2D getCenter() {
		return this.center;
	}

	@Override
	public boolean equals(Object obj) {
		// A reference to the same object returns true at once. Otherwise both the parent check and
		// the field check must hold.
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// GeoEllipticArc's superclass is Geometry, so the first test is false and the result rests
		// on Geometry.equals.
		if (GeoEllipticArc.class.getSuperclass().equals(Object.class) || super.equals(obj)) {
			return true;
		}
		return false;
	}

	private boolean equalTo(Object objToEqual) {
		EqualsBuilder equalsBuilder;
		GeoEllipticArc objEqual = null;

		// If this point is reached, null or any argument that is not a GeoEllipticArc returns
		// false, while a subclass passes.
		if (objToEqual instanceof GeoEllipticArc) {
			objEqual = (GeoEllipticArc) objToEqual;
		} else {
			return false;
		}

		equalsBuilder = new EqualsBuilder();
		// center is compared with Point2D.equals, and null matches only null. The five doubles are
		// compared by bit pattern, so arcs whose startAngle is 0.0 and -0.0 count as different.
		equalsBuilder.append(this.center, objEqual.center);
		equalsBuilder.append(this.rotation, objEqual.rotation);
		equalsBuilder.append(this.semimajorAxis, objEqual.semimajorAxis);
		equalsBuilder.append(this.semiminorAxis, objEqual.semiminorAxis);
		equalsBuilder.append(this.startAngle, objEqual.startAngle);
		equalsBuilder.append(this.sweepAngle, objEqual.sweepAngle);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder;
		// These seeds differ from GeoEllipse's. The parent hash and then all six fields that
		// equals compares are mixed in, so arcs that are equal hash alike.
		hashCodeBuilder = new HashCodeBuilder(3212113, 3212115);
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(this.center);
		hashCodeBuilder.append(this.rotation);
		hashCodeBuilder.append(this.semimajorAxis);
		hashCodeBuilder.append(this.semiminorAxis);
		hashCodeBuilder.append(this.startAngle);
		hashCodeBuilder.append(this.sweepAngle);

		return hashCodeBuilder.toHashCode();
	}
}
