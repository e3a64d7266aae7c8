/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.geotools.feature.SchemaException;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeatureType;

public final class DataUtilities {
	private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();

	static {
		for (Class<?> type : new Class<?>[] { String.class, Integer.class, Double.class, Float.class, Long.class, Short.class, Boolean.class,
				Date.class, BigDecimal.class, Geometry.class, Point.class, LineString.class, Polygon.class, MultiPoint.class,
				MultiLineString.class, MultiPolygon.class, GeometryCollection.class, byte[].class }) {
			TYPES.put(type.getSimpleName().toLowerCase(Locale.ROOT), type);
		}
		TYPES.put("int", Integer.class);
		TYPES.put("0", Integer.class);
		TYPES.put("0.0", Double.class);
		TYPES.put("", String.class);
		TYPES.put("bytes", byte[].class);
	}

	private DataUtilities() {
	}

	/**
	 * A type from a spec such as "name:String,*geom:Point:srid=4326": name and type of each
	 * attribute, the starred one the default geometry, srid its EPSG system.
	 */
	public static SimpleFeatureType createType(String typeName, String typeSpec) throws SchemaException {
		SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
		builder.setName(typeName);
		for (String attribute : typeSpec.split(",")) {
			String[] parts = attribute.trim().split(":");
			String name = parts[0];
			if (name.startsWith("*")) {
				name = name.substring(1);
				builder.setDefaultGeometry(name);
			}
			String typeText = parts.length > 1 ? parts[1].trim() : "";
			Class<?> type = TYPES.get(typeText.toLowerCase(Locale.ROOT));
			if (type == null) {
				try {
					type = Class.forName(typeText);
				} catch (ClassNotFoundException e) {
					throw new SchemaException("Unknown type " + typeText + " of " + name, e);
				}
			}
			org.opengis.referencing.crs.CoordinateReferenceSystem crs = null;
			for (int i = 2; i < parts.length; i++) {
				if (parts[i].startsWith("srid=")) {
					try {
						crs = CRS.decode("EPSG:" + parts[i].substring(5), true);
					} catch (Exception e) {
						throw new SchemaException("Unknown srid of " + name, e);
					}
				}
			}
			builder.add(name, type, crs);
		}
		return builder.buildFeatureType();
	}
}
