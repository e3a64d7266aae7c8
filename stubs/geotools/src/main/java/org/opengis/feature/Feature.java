/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.feature;

import java.util.Collection;
import java.util.Map;

import org.opengis.feature.type.FeatureType;
import org.opengis.filter.identity.FeatureId;
import org.opengis.geometry.BoundingBox;

public interface Feature {
	FeatureId getIdentifier();

	FeatureType getType();

	BoundingBox getBounds();

	GeometryAttribute getDefaultGeometryProperty();

	void setDefaultGeometryProperty(GeometryAttribute geometryAttribute);

	Collection<Property> getProperties();

	Property getProperty(String name);

	Map<Object, Object> getUserData();
}
