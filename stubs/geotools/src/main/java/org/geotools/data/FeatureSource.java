/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;

public interface FeatureSource<T extends FeatureType, F extends Feature> {
	Name getName();

	DataStore getDataStore();

	ResourceInfo getInfo();

	T getSchema();

	ReferencedEnvelope getBounds() throws IOException;

	ReferencedEnvelope getBounds(Query query) throws IOException;

	int getCount(Query query) throws IOException;

	FeatureCollection<T, F> getFeatures() throws IOException;

	FeatureCollection<T, F> getFeatures(Filter filter) throws IOException;

	FeatureCollection<T, F> getFeatures(Query query) throws IOException;
}
