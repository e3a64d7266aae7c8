/*
 * Stand-in for GeoTools (GT 19 era) shapefile support, which no reachable registry serves. Written
 * from the server's callers: the shapefile (.shp, .shx, .dbf, .prj) is read and written here,
 * after the published ESRI and dBASE layouts, its geometries as JTS geometries.
 */
package org.geotools.data.shapefile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.Query;
import org.geotools.data.ResourceInfo;
import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.collection.QueryEvaluator;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.NameImpl;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;
import org.opengis.filter.identity.FeatureId;

/** The features of a shapefile; changes rewrite the file. */
public class ShapefileFeatureStore implements SimpleFeatureStore {
	private final ShapefileDataStore store;
	private final SimpleFeatureType schema;
	private Transaction transaction = Transaction.AUTO_COMMIT;

	ShapefileFeatureStore(ShapefileDataStore store, SimpleFeatureType schema) {
		this.store = store;
		this.schema = schema;
	}

	@Override
	public ShapefileDataStore getDataStore() {
		return store;
	}

	@Override
	public Name getName() {
		return new NameImpl(schema.getTypeName());
	}

	@Override
	public ResourceInfo getInfo() {
		return new ResourceInfo() {
			@Override
			public String getName() {
				return schema.getTypeName();
			}

			@Override
			public String getTitle() {
				return schema.getTypeName();
			}

			@Override
			public String getDescription() {
				return null;
			}
		};
	}

	@Override
	public SimpleFeatureType getSchema() {
		return schema;
	}

	@Override
	public ReferencedEnvelope getBounds() throws IOException {
		return getBounds(Query.ALL);
	}

	@Override
	public ReferencedEnvelope getBounds(Query query) throws IOException {
		ReferencedEnvelope bounds = new ReferencedEnvelope(schema.getCoordinateReferenceSystem());
		for (SimpleFeature feature : QueryEvaluator.select(store.readAll(), query)) {
			Object geometry = feature.getDefaultGeometry();
			if (geometry instanceof Geometry) {
				bounds.expandToInclude(((Geometry) geometry).getEnvelopeInternal());
			}
		}
		return bounds;
	}

	@Override
	public int getCount(Query query) throws IOException {
		return QueryEvaluator.select(store.readAll(), query).size();
	}

	@Override
	public SimpleFeatureCollection getFeatures() throws IOException {
		return getFeatures(Query.ALL);
	}

	@Override
	public SimpleFeatureCollection getFeatures(Filter filter) throws IOException {
		return getFeatures(new Query(schema.getTypeName(), filter));
	}

	@Override
	public SimpleFeatureCollection getFeatures(Query query) throws IOException {
		SimpleFeatureType type = query == null || query.getPropertyNames() == null ? schema : QueryEvaluator.retype(schema, query.getPropertyNames());
		return new ListFeatureCollection(type, QueryEvaluator.select(store.readAll(), query));
	}

	@Override
	public List<FeatureId> addFeatures(FeatureCollection<SimpleFeatureType, SimpleFeature> collection) throws IOException {
		List<SimpleFeature> added = new ArrayList<SimpleFeature>();
		try (FeatureIterator<SimpleFeature> iterator = collection.features()) {
			while (iterator.hasNext()) {
				added.add(iterator.next());
			}
		}
		return append(added);
	}

	List<FeatureId> append(List<SimpleFeature> added) throws IOException {
		List<SimpleFeature> all = store.readAll();
		int first = all.size();
		all.addAll(added);
		store.writeAll(schema, all);
		List<FeatureId> ids = new ArrayList<FeatureId>();
		for (int i = 0; i < added.size(); i++) {
			ids.add(new FeatureIdImpl(schema.getTypeName() + "." + (first + i + 1)));
		}
		return ids;
	}

	@Override
	public void removeFeatures(Filter filter) throws IOException {
		List<SimpleFeature> kept = new ArrayList<SimpleFeature>();
		for (SimpleFeature feature : store.readAll()) {
			if (!filter.evaluate(feature)) {
				kept.add(feature);
			}
		}
		store.writeAll(schema, kept);
	}

	@Override
	public void modifyFeatures(String name, Object value, Filter filter) throws IOException {
		modifyFeatures(new String[] { name }, new Object[] { value }, filter);
	}

	@Override
	public void modifyFeatures(String[] names, Object[] values, Filter filter) throws IOException {
		List<SimpleFeature> all = store.readAll();
		for (SimpleFeature feature : all) {
			if (filter.evaluate(feature)) {
				for (int i = 0; i < names.length; i++) {
					feature.setAttribute(names[i], values[i]);
				}
			}
		}
		store.writeAll(schema, all);
	}

	/**
	 * The transaction is kept only so it can be returned. Every add, remove or modify rewrites the
	 * files at once, unlike GeoTools, which holds changes until the transaction commits.
	 */
	@Override
	public void setTransaction(Transaction transaction) {
		this.transaction = transaction == null ? Transaction.AUTO_COMMIT : transaction;
	}

	@Override
	public Transaction getTransaction() {
		return transaction;
	}
}
