/*
 * Describes a sphere as a Geometry3D plus one radius, compared by value. The default constructor
 * tags the type as CIRCLE3D. The copy constructor lets the parent copy the shared fields first and
 * then takes the radius. equals and hashCode both extend the parent's result with the radius.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java 端的圆球类。 <br/>
 * 相对于二维而言，圆在三维空间中是球。
 */
public class GeoCircle3D extends Geometry3D {
	private static final long serialVersionUID = 5873672039155194494L;
	/**
	 * 球半径。
	 * 单位与点坐标一致，单位可能为米或者度。
	 */
	public double radius;

	/**
	 * 默认构造函数。
	 */
	public GeoCircle3D() {
		this.type = GeometryType.CIRCLE3D;
	}

	/**
	 * 拷贝构造函数。
	 * 
	 * @param geoCircle3D 源圆球对象。
	 */
	public GeoCircle3D(GeoCircle3D geoCircle3D) {
		super(geoCircle3D);
		this.radius = geoCircle3D.radius;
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
		GeoCircle3D rhs = (GeoCircle3D) obj;
		// The getClass test comes first, so an instance of a subclass never equals a GeoCircle3D.
		// EqualsBuilder compares doubles by bit pattern, so two NaN radii match while 0.0 and -0.0
		// do not.
		return new EqualsBuilder()
				.appendSuper(super.equals(obj))
				.append(radius, rhs.radius)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// The parent hash is mixed in before the radius, so two spheres that are equal also get
		// equal hashes.
		return new HashCodeBuilder(1025, 1027)
				.append(super.hashCode())
				.append(radius)
				.hashCode();
	}
}
