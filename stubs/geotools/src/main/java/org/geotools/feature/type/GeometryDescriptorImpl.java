/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature.type;

import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.GeometryType;
import org.opengis.feature.type.Name;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class GeometryDescriptorImpl extends AttributeDescriptorImpl implements GeometryDescriptor {
	public GeometryDescriptorImpl(GeometryType type, Name name, int minOccurs, int maxOccurs, boolean nillable, Object defaultValue) {
		super(type, name, minOccurs, maxOccurs, nillable, defaultValue);
	}

	@Override
	public GeometryType getType() {
		return (GeometryType) super.getType();
	}

	@Override
	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return getType().getCoordinateReferenceSystem();
	}
}
