/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.feature.type;

import java.util.Map;

public interface PropertyDescriptor {
	Name getName();

	PropertyType getType();

	int getMinOccurs();

	int getMaxOccurs();

	boolean isNillable();

	Map<Object, Object> getUserData();
}
