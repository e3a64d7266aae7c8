/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data.collection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.Query;
import org.geotools.data.ResourceInfo;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.DataStore;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;

/** A read-only source over a collection held in memory. */
public class CollectionFeatureSource implements SimpleFeatureSource {
	private final SimpleFeatureCollection collection;

	public CollectionFeatureSource(SimpleFeatureCollection collection) {
		this.collection = collection;
	}

	private List<SimpleFeature> all() {
		List<SimpleFeature> features = new ArrayList<SimpleFeature>();
		try (SimpleFeatureIterator iterator = collection.features()) {
			while (iterator.hasNext()) {
				features.add(iterator.next());
			}
		}
		return features;
	}

	/** A collection held in memory has no store. */
	@Override
	public DataStore getDataStore() {
		return null;
	}

	@Override
	public Name getName() {
		return collection.getSchema() == null ? null : collection.getSchema().getName();
	}

	@Override
	public ResourceInfo getInfo() {
		final Name name = getName();
		return new ResourceInfo() {
			@Override
			public String getName() {
				return name == null ? null : name.getLocalPart();
			}

			@Override
			public String getTitle() {
				return getName();
			}

			@Override
			public String getDescription() {
				return null;
			}
		};
	}

	@Override
	public SimpleFeatureType getSchema() {
		return collection.getSchema();
	}

	@Override
	public ReferencedEnvelope getBounds() {
		return collection.getBounds();
	}

	@Override
	public ReferencedEnvelope getBounds(Query query) throws IOException {
		return getFeatures(query).getBounds();
	}

	@Override
	public int getCount(Query query) {
		return QueryEvaluator.select(all(), query).size();
	}

	@Override
	public SimpleFeatureCollection getFeatures() {
		return collection;
	}

	@Override
	public SimpleFeatureCollection getFeatures(Filter filter) {
		return getFeatures(new Query(null, filter));
	}

	@Override
	public SimpleFeatureCollection getFeatures(Query query) {
		List<SimpleFeature> selected = QueryEvaluator.select(all(), query);
		return new ListFeatureCollection(selected.isEmpty() ? getSchema() : selected.get(0).getFeatureType(), selected);
	}
}
