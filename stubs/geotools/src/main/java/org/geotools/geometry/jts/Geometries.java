/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.geometry.jts;

import java.util.Locale;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/** The JTS geometry classes by name. */
public enum Geometries {
	POINT(Point.class, "Point"), LINESTRING(LineString.class, "LineString"), POLYGON(Polygon.class, "Polygon"),
	MULTIPOINT(MultiPoint.class, "MultiPoint"), MULTILINESTRING(MultiLineString.class, "MultiLineString"),
	MULTIPOLYGON(MultiPolygon.class, "MultiPolygon"), GEOMETRY(Geometry.class, "Geometry"),
	GEOMETRYCOLLECTION(GeometryCollection.class, "GeometryCollection");

	private final Class<? extends Geometry> binding;
	private final String name;

	Geometries(Class<? extends Geometry> binding, String name) {
		this.binding = binding;
		this.name = name;
	}

	public Class<? extends Geometry> getBinding() {
		return binding;
	}

	public String getName() {
		return name;
	}

	public static Geometries getForName(String name) {
		if (name == null) {
			return null;
		}
		String upper = name.trim().toUpperCase(Locale.ROOT);
		for (Geometries geometries : values()) {
			if (geometries.name().equals(upper)) {
				return geometries;
			}
		}
		return null;
	}

	public static Geometries get(Geometry geometry) {
		return geometry == null ? null : getForBinding(geometry.getClass());
	}

	public static Geometries getForBinding(Class<?> binding) {
		for (Geometries geometries : values()) {
			if (geometries.binding == binding) {
				return geometries;
			}
		}
		for (Geometries geometries : values()) {
			if (geometries.binding.isAssignableFrom(binding) && geometries != GEOMETRY) {
				return geometries;
			}
		}
		return GEOMETRY;
	}

	@Override
	public String toString() {
		return name;
	}
}
