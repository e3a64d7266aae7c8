/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.feature;

import org.opengis.feature.type.GeometryDescriptor;

public interface GeometryAttribute extends Property {
	@Override
	GeometryDescriptor getDescriptor();
}
