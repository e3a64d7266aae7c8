/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.io.IOException;
import java.util.List;

import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.Name;

public interface DataStore {
	ServiceInfo getInfo();

	String[] getTypeNames() throws IOException;

	List<Name> getNames() throws IOException;

	SimpleFeatureType getSchema(String typeName) throws IOException;

	SimpleFeatureSource getFeatureSource(String typeName) throws IOException;

	SimpleFeatureSource getFeatureSource(Name typeName) throws IOException;

	void createSchema(SimpleFeatureType featureType) throws IOException;

	void removeSchema(String typeName) throws IOException;

	FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriterAppend(String typeName, Transaction transaction) throws IOException;

	void dispose();
}
