/*
 * Describes a truncated cone as a Geometry3D plus a top radius, a bottom radius and a height. The
 * default constructor tags the type as GEOCYLINDER. The copy constructor lets the parent copy the
 * shared fields before it takes the three doubles. equals and hashCode extend the parent's
 * comparison and hash with exactly these three values.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java 端的圆台类。 <br/>
 * 三维空间中的圆台，垂直高度，有两个底面圆，高的起点在下方圆面中心。
 */
public class GeoCylinder extends Geometry3D {
	private static final long serialVersionUID = 5875672039155295494L;
	/**
	 * 上圆半径。
	 * 单位可能为米或者度。
	 */
	public double topRadius;

	/**
	 * 下圆半径。
	 * 单位可能为米或者度。
	 */
	public double bottomRadius;

	/**
	 * 圆台高。
	 * 单位与点坐标一致，单位可能为米或者度。
	 */
	public double height;

	/**
	 * 默认构造函数。
	 */
	public GeoCylinder() {
		this.type = GeometryType.GEOCYLINDER;
	}

	/**
	 * 拷贝构造函数。
	 * 
	 * @param geoCylinder 源圆台对象。
	 */
	public GeoCylinder(GeoCylinder geoCylinder) {
		super(geoCylinder);
		this.topRadius = geoCylinder.topRadius;
		this.bottomRadius = geoCylinder.bottomRadius;
		this.height = geoCylinder.height;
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
		GeoCylinder rhs = (GeoCylinder) obj;
		// The exact-class check rejects subclasses before the parent comparison runs. The doubles
		// are then compared by bit pattern, so a topRadius of 0.0 differs from -0.0.
		return new EqualsBuilder()
				.appendSuper(super.equals(obj))
				.append(this.topRadius, rhs.topRadius)
				.append(this.bottomRadius, rhs.bottomRadius)
				.append(this.height, rhs.height)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// The parent hash goes in first, then the same three fields that equals checks, so
		// cylinders that are equal hash alike.
		return new HashCodeBuilder(1025, 1027)
				.append(super.hashCode()).append(topRadius)
				.append(bottomRadius).append(height)
				.hashCode();
	}
}
