/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.parameter;

import java.util.List;

import org.opengis.parameter.ParameterNotFoundException;
import org.opengis.parameter.ParameterValue;
import org.opengis.parameter.ParameterValueGroup;

public class ParameterGroup implements ParameterValueGroup {
	private final List<Parameter> parameters;

	public ParameterGroup(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	@Override
	public ParameterValue<?> parameter(String name) throws ParameterNotFoundException {
		for (Parameter parameter : parameters) {
			if (parameter.getName().equalsIgnoreCase(name)) {
				return parameter;
			}
		}
		throw new ParameterNotFoundException("No parameter named " + name, name);
	}
}
