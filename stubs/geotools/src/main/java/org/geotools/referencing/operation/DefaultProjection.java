/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.operation;

import java.util.ArrayList;
import java.util.List;

import org.geotools.parameter.Parameter;
import org.geotools.parameter.ParameterGroup;
import org.geotools.referencing.AbstractIdentifiedObject;
import org.geotools.referencing.wkt.Element;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.operation.OperationMethod;
import org.opengis.referencing.operation.Projection;

/** The conversion of a projected CRS: its PROJECTION method and its PARAMETERs. */
public class DefaultProjection extends AbstractIdentifiedObject implements Projection {
	private final Element projcs;

	public DefaultProjection(Element projcs) {
		super(projcs.child("PROJECTION"));
		this.projcs = projcs;
	}

	@Override
	public OperationMethod getMethod() {
		return new DefaultOperationMethod(element);
	}

	@Override
	public ParameterValueGroup getParameterValues() {
		List<Parameter> parameters = new ArrayList<Parameter>();
		for (Element parameter : projcs.children("PARAMETER")) {
			parameters.add(new Parameter(parameter.name(), parameter.number(0)));
		}
		return new ParameterGroup(parameters);
	}
}
