/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature.type;

import java.util.List;

import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.GeometryType;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.util.InternationalString;

public class GeometryTypeImpl extends AttributeTypeImpl implements GeometryType {
	private final CoordinateReferenceSystem crs;

	public GeometryTypeImpl(Name name, Class<?> binding, CoordinateReferenceSystem crs, boolean identified, boolean isAbstract,
			List<Filter> restrictions, AttributeType superType, InternationalString description) {
		super(name, binding, identified, isAbstract, restrictions, superType, description);
		this.crs = crs;
	}

	@Override
	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}
}
