/*
 * Describes a curve by its array of 2D control points on top of Geometry. The id constructor keeps
 * a cloned array that still shares the caller's points, while the copy constructor copies each
 * point. equals requires both the parent check and the control-point check to pass. hashCode mixes
 * the parent hash with the array contents.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java 端的曲线类。
 * 记录曲线控制点的曲线类。
 */
public class GeoCurve extends Geometry {
	private static final long serialVersionUID = 1L;

	/**
	 * 曲线控制点。
	 */
	public Point2D[] controlPoints;

	/**
	 * 曲线默认构造函数。
	 */
	public GeoCurve() {
		this.type = GeometryType.CURVE;
	}

	/**
	 * 曲线构造函数。
	 * 
	 * @param id
	 *            曲线标记值。
	 * @param controlPoints
	 *            曲线控制点。
	 */
	public GeoCurve(int id, Point2D[] controlPoints) {
		this.id = id;
		this.type = GeometryType.CURVE;
		if (controlPoints != null) {
			// Only the array is cloned, so this curve has its own array but its Point2D entries
			// are the caller's objects. A null array leaves controlPoints null.
			this.controlPoints = controlPoints.clone();
		}
	}

	/**
	 * 拷贝构造函数。
	 * 
	 * @param geoCurve 源曲线对象。
	 */
	public GeoCurve(GeoCurve geoCurve) {
		super(geoCurve);

		if (geoCurve.controlPoints != null) {
			// Each point is copied through Point2D's copy constructor, and null slots stay null.
			// For example, a source of {p, null} yields {copy of p, null}.
			this.controlPoints = new Point2D[geoCurve.controlPoints.length];
			for (int i = 0; i < this.controlPoints.length; i++) {
				if (geoCurve.controlPoints[i] != null) {
					this.controlPoints[i] = new Point2D(geoCurve.controlPoints[i]);
				}
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		// A reference to the same object returns true at once. Otherwise both the parent check and
		// the control-point check must hold.
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// GeoCurve's superclass is Geometry, so the first test is false and the result rests on
		// Geometry.equals.
		if (GeoCurve.class.getSuperclass().equals(Object.class) || super.equals(obj)) {
			return true;
		}
		return false;
	}

	private boolean equalTo(Object objToEqual) {
		EqualsBuilder equalsBuilder;
		GeoCurve objEqual = null;

		if (objToEqual instanceof GeoCurve) {
			objEqual = (GeoCurve) objToEqual;
		} else {
			return false;
		}

		equalsBuilder = new EqualsBuilder();
		// The arrays are compared element by element with Point2D.equals. Two null arrays count as
		// equal.
		equalsBuilder.append(this.controlPoints, objEqual.controlPoints);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder;
		hashCodeBuilder = new HashCodeBuilder(3212111, 3212113);
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(this.controlPoints);

		return hashCodeBuilder.toHashCode();
	}
}
