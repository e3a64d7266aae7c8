/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import java.util.Date;
import java.util.Map;

import org.opengis.feature.simple.SimpleFeature;

/** How filters read a property of an object and compare values. */
public final class Values {
	private Values() {
	}

	public static Object property(Object object, String name) {
		if (object instanceof SimpleFeature) {
			SimpleFeature feature = (SimpleFeature) object;
			if (feature.getType().indexOf(name) >= 0) {
				return feature.getAttribute(name);
			}
			if (feature.getType().getGeometryDescriptor() != null && (name.isEmpty() || name.equalsIgnoreCase("the_geom"))) {
				return feature.getDefaultGeometry();
			}
			for (int i = 0; i < feature.getAttributeCount(); i++) {
				if (feature.getType().getDescriptor(i).getLocalName().equalsIgnoreCase(name)) {
					return feature.getAttribute(i);
				}
			}
			return null;
		}
		if (object instanceof Map) {
			return ((Map<?, ?>) object).get(name);
		}
		return null;
	}

	public static Double number(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Date) {
			return (double) ((Date) value).getTime();
		}
		if (value instanceof String) {
			try {
				return Double.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/** Compares as numbers where both are numbers, else as text; null when either is null. */
	public static Integer compare(Object a, Object b, boolean matchCase) {
		if (a == null || b == null) {
			return null;
		}
		Double x = number(a);
		Double y = number(b);
		if (x != null && y != null && (a instanceof Number || b instanceof Number || a instanceof Date || b instanceof Date)) {
			return Double.compare(x, y);
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
		}
		String s = String.valueOf(a);
		String t = String.valueOf(b);
		if (x != null && y != null) {
			return Double.compare(x, y);
		}
		return matchCase ? s.compareTo(t) : s.compareToIgnoreCase(t);
	}
}
