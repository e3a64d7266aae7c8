/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** Features held in memory, in the order they were added. */
public class DefaultFeatureCollection implements SimpleFeatureCollection {
	protected final List<SimpleFeature> features;
	private SimpleFeatureType schema;

	public DefaultFeatureCollection() {
		this((SimpleFeatureType) null, (List<SimpleFeature>) null);
	}

	public DefaultFeatureCollection(String id, SimpleFeatureType schema) {
		this(schema, new ArrayList<SimpleFeature>());
	}

	protected DefaultFeatureCollection(SimpleFeatureType schema, List<SimpleFeature> features) {
		this.schema = schema;
		this.features = features == null ? new ArrayList<SimpleFeature>() : features;
	}

	/**
	 * Every feature is kept here, duplicates too; GeoTools keys features by id, refuses a null or
	 * repeated one, and iterates in id order.
	 */
	public boolean add(SimpleFeature feature) {
		if (schema == null) {
			schema = feature.getFeatureType();
		}
		return features.add(feature);
	}

	public boolean addAll(Collection<? extends SimpleFeature> collection) {
		boolean changed = false;
		for (SimpleFeature feature : collection) {
			changed |= add(feature);
		}
		return changed;
	}

	@Override
	public SimpleFeatureIterator features() {
		return iterator(features);
	}

	public static SimpleFeatureIterator iterator(List<SimpleFeature> list) {
		final Iterator<SimpleFeature> iterator = new ArrayList<SimpleFeature>(list).iterator();
		return new SimpleFeatureIterator() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public SimpleFeature next() throws NoSuchElementException {
				return iterator.next();
			}

			@Override
			public void close() {
			}
		};
	}

	@Override
	public SimpleFeatureType getSchema() {
		return schema;
	}

	@Override
	public int size() {
		return features.size();
	}

	@Override
	public boolean isEmpty() {
		return features.isEmpty();
	}

	@Override
	public ReferencedEnvelope getBounds() {
		ReferencedEnvelope bounds = new ReferencedEnvelope(schema == null ? null : schema.getCoordinateReferenceSystem());
		for (SimpleFeature feature : features) {
			Object geometry = feature.getDefaultGeometry();
			if (geometry instanceof Geometry) {
				bounds.expandToInclude(((Geometry) geometry).getEnvelopeInternal());
			}
		}
		return bounds;
	}
}
