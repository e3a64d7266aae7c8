/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;

public interface FeatureCollection<T extends FeatureType, F extends Feature> {
	FeatureIterator<F> features();

	T getSchema();

	int size();

	boolean isEmpty();

	ReferencedEnvelope getBounds();
}
