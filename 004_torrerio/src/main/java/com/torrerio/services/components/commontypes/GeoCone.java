/*
 * Describes a cone as a Geometry3D plus a bottom radius and a height. The default constructor tags
 * the type as GEOCONE. The copy constructor lets the parent copy the shared fields before it takes
 * the two doubles. equals and hashCode extend the parent's comparison and hash with those same two
 * values.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java 端的圆锥类。 <br/>
 * 三维空间中的圆锥，底面为圆，高为垂直底面且起点在底面圆的中心。
 */
public class GeoCone extends Geometry3D {
	private static final long serialVersionUID = 5875672039155395494L;
	/**
	 * 圆锥底面圆半径。
	 * 单位可能为米或者度。
	 */
	public double bottomRadius;

	/**
	 * 圆锥高。
	 * 单位与点坐标一致，单位可能为米或者度。
	 */
	public double height;

	/**
	 * 默认构造函数。
	 */
	public GeoCone() {
		this.type = GeometryType.GEOCONE;
	}

	/**
	 * 拷贝构造函数。
	 * @param geoCone 源圆锥对象。
	 */
	public GeoCone(GeoCone geoCone) {
		super(geoCone);
		this.bottomRadius = geoCone.bottomRadius;
		this.height = geoCone.height;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (obj.getClass() != getClass()) {
			return false;
		}
		GeoCone rhs = (GeoCone) obj;
		// The exact-class check rejects subclasses before the parent comparison runs. The two
		// doubles are then compared by bit pattern, so a height of 0.0 differs from -0.0.
		return new EqualsBuilder()
				.appendSuper(super.equals(obj))
				.append(this.bottomRadius, rhs.bottomRadius)
				.append(this.height, rhs.height)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// The parent hash goes in first, then the two fields that equals checks, so cones that are
		// equal hash alike.
		return new HashCodeBuilder(1025, 1027)
				.append(super.hashCode()).append(bottomRadius).append(height)
				.hashCode();
	}
}
