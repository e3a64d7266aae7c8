/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI filter model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.filter.spatial;

import org.opengis.geometry.BoundingBox;

public interface BBOX extends BinarySpatialOperator {
	BoundingBox getBounds();
}
