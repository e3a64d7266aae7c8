/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data.simple;

import java.io.IOException;

import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

public interface SimpleFeatureSource extends FeatureSource<SimpleFeatureType, SimpleFeature> {
	@Override
	SimpleFeatureCollection getFeatures() throws IOException;

	@Override
	SimpleFeatureCollection getFeatures(Filter filter) throws IOException;

	@Override
	SimpleFeatureCollection getFeatures(Query query) throws IOException;
}
