/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.feature.type;

import java.util.Collection;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface FeatureType extends AttributeType {
	GeometryDescriptor getGeometryDescriptor();

	CoordinateReferenceSystem getCoordinateReferenceSystem();

	Collection<PropertyDescriptor> getDescriptors();
}
