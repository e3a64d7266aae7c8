/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.cs;

import org.opengis.referencing.cs.CoordinateSystemAxis;

public class DefaultCoordinateSystemAxis implements CoordinateSystemAxis {
	private final String abbreviation;
	private final String direction;
	private final Unit unit;

	public DefaultCoordinateSystemAxis(String abbreviation, String direction, Unit unit) {
		this.abbreviation = abbreviation;
		this.direction = direction;
		this.unit = unit;
	}

	@Override
	public String getAbbreviation() {
		return abbreviation;
	}

	/**
	 * A plain string here, not a GeoAPI AxisDirection.
	 */
	@Override
	public String getDirection() {
		return direction;
	}

	@Override
	public Object getUnit() {
		return unit;
	}

	/** A unit of an axis, from UNIT["name", factor]: its toString is its symbol (°, m ...). */
	public static final class Unit {
		private final String name;
		private final double factor;

		public Unit(String name, double factor) {
			this.name = name;
			this.factor = factor;
		}

		public double getFactor() {
			return factor;
		}

		@Override
		public String toString() {
			String lower = name == null ? "" : name.toLowerCase(java.util.Locale.ROOT);
			if (lower.startsWith("degree") || lower.equals("dd")) {
				return "\u00b0";
			}
			if (lower.equals("m") || lower.startsWith("metre") || lower.startsWith("meter")) {
				return "m";
			}
			if (lower.contains("us survey foot") || lower.contains("foot_us") || lower.contains("foot_survey_us")) {
				return "foot_survey_us";
			}
			if (lower.startsWith("foot") || lower.equals("ft")) {
				return "ft";
			}
			return name;
		}
	}
}
