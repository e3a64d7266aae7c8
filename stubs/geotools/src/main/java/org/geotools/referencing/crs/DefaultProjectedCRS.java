/*
 * Stand-in for GeoTools (GT 19 era) referencing, which no reachable registry serves. Written from
 * the server's callers; coordinate reference systems are read from the EPSG WKT table that the
 * served proj4j-epsg ships and transformed by proj4j.
 */
package org.geotools.referencing.crs;

import org.geotools.parameter.Parameter;
import org.geotools.referencing.operation.DefaultProjection;
import org.geotools.referencing.wkt.Element;
import org.opengis.referencing.operation.Projection;

public class DefaultProjectedCRS extends AbstractSingleCRS {
	public DefaultProjectedCRS(Element element, org.locationtech.proj4j.CoordinateReferenceSystem proj4, boolean northEast) {
		super(element, proj4, northEast);
	}

	/**
	 * Rebuilt from the GEOGCS on each call and always in east-north order; GeoTools returns the
	 * base system the projected one was built with.
	 */
	public DefaultGeographicCRS getBaseCRS() {
		return new DefaultGeographicCRS(element.child("GEOGCS"), getProj4() == null ? null : getProj4().createGeographic(), false);
	}

	public Projection getConversionFromBase() {
		return new DefaultProjection(element);
	}

	@Override
	protected boolean sameConversion(AbstractSingleCRS that) {
		DefaultProjection mine = (DefaultProjection) getConversionFromBase();
		DefaultProjection other = (DefaultProjection) ((DefaultProjectedCRS) that).getConversionFromBase();
		String method = org.geotools.referencing.operation.DefaultOperationMethod.proj4Name(mine.getMethod().getName().getCode());
		String otherMethod = org.geotools.referencing.operation.DefaultOperationMethod.proj4Name(other.getMethod().getName().getCode());
		if (method == null ? !mine.getMethod().getName().getCode().equalsIgnoreCase(other.getMethod().getName().getCode()) : !method.equals(otherMethod)) {
			return false;
		}
		for (Element parameter : element.children("PARAMETER")) {
			double value = parameter.number(0);
			double otherValue;
			try {
				otherValue = ((Parameter) other.getParameterValues().parameter(parameter.name())).doubleValue();
			} catch (IllegalArgumentException e) {
				otherValue = defaultValue(parameter.name());
			}
			if (!close(value, otherValue)) {
				return false;
			}
		}
		Element unit = element.child("UNIT");
		Element otherUnit = that.getElement().child("UNIT");
		return close(unit == null ? 1 : unit.number(0), otherUnit == null ? 1 : otherUnit.number(0));
	}

	private static double defaultValue(String parameter) {
		return parameter.toLowerCase(java.util.Locale.ROOT).startsWith("scale_factor") ? 1 : 0;
	}
}
