/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data.collection;

import java.util.ArrayList;
import java.util.List;

import org.geotools.feature.DefaultFeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** Features of one type kept in a list. */
public class ListFeatureCollection extends DefaultFeatureCollection {
	public ListFeatureCollection(SimpleFeatureType schema) {
		super(schema, new ArrayList<SimpleFeature>());
	}

	public ListFeatureCollection(SimpleFeatureType schema, List<SimpleFeature> list) {
		super(schema, list);
	}
}
