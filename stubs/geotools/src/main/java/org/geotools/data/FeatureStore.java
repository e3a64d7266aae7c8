/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.io.IOException;
import java.util.List;

import org.geotools.feature.FeatureCollection;
import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.Filter;
import org.opengis.filter.identity.FeatureId;

public interface FeatureStore<T extends FeatureType, F extends Feature> extends FeatureSource<T, F> {
	List<FeatureId> addFeatures(FeatureCollection<T, F> featureCollection) throws IOException;

	void removeFeatures(Filter filter) throws IOException;

	void modifyFeatures(String[] names, Object[] values, Filter filter) throws IOException;

	void modifyFeatures(String name, Object value, Filter filter) throws IOException;

	void setTransaction(Transaction transaction);

	Transaction getTransaction();
}
