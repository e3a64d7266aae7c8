/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.parameter;

import org.opengis.parameter.ParameterValue;

/** PARAMETER["name", value]. */
public class Parameter implements ParameterValue<Double> {
	private final String name;
	private final double value;

	public Parameter(String name, double value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	@Override
	public Double getValue() {
		return value;
	}
}
