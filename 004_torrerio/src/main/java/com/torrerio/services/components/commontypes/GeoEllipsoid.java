/*
 * Describes an ellipsoid as a Geometry3D plus three axis values. The default constructor tags the
 * type as GEOELLIPSOID. The copy constructor lets the parent copy the shared fields before it
 * takes the three axes. equals and hashCode extend the parent's comparison and hash with exactly
 * those values.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java 端的椭球类。 <br/>
 * 三维空间中的椭球，有三条相交于中心点的轴。根据轴的取值。
 */
public class GeoEllipsoid extends Geometry3D {
	private static final long serialVersionUID = 5875672039155394464L;
	/**
	 * x 轴。
	 * 与点坐标单位一致。单位可能为米或者度。
	 */
	public double xAxis;

	/**
	 * y 轴。
	 * 与点坐标单位一致，单位可能为米或者度。
	 */
	public double yAxis;

	/**
	 * z 轴。
	 * 与点坐标单位一致，单位可能为米或者度。
	 */
	public double zAxis;

	/**
	 * 默认构造函数。
	 */
	public GeoEllipsoid() {
		this.type = GeometryType.GEOELLIPSOID;
	}

	/**
	 * 拷贝构造函数。
	 * 
	 * @param geoEllipsoid 源椭球对象。
	 */
	public GeoEllipsoid(GeoEllipsoid geoEllipsoid) {
		super(geoEllipsoid);
		this.xAxis = geoEllipsoid.xAxis;
		this.yAxis = geoEllipsoid.yAxis;
		this.zAxis = geoEllipsoid.zAxis;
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
		GeoEllipsoid rhs = (GeoEllipsoid) obj;
		// The exact-class check rejects subclasses before the parent comparison runs. The axes are
		// then compared by bit pattern, so an xAxis of 0.0 differs from -0.0.
		return new EqualsBuilder()
				.appendSuper(super.equals(obj)).append(this.xAxis, rhs.xAxis)
				.append(this.yAxis, rhs.yAxis)
				.append(this.zAxis, rhs.zAxis)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// The parent hash goes in first, then the three axes in the order equals uses, so
		// ellipsoids that are equal hash alike.
		return new HashCodeBuilder(1025, 1027)
				.append(super.hashCode()).append(xAxis).append(yAxis)
				.append(zAxis)
				.hashCode();
	}
}
