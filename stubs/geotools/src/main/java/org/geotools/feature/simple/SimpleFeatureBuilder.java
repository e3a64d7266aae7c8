/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature.simple;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.geotools.filter.identity.FeatureIdImpl;
import org.opengis.feature.FeatureFactory;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** Builds features of one type: values are added in order or set by name; a null id makes a new one. */
public class SimpleFeatureBuilder {
	public static final FeatureFactory FACTORY = new FeatureFactory() {
		@Override
		public SimpleFeature createSimpleFeature(Object[] values, SimpleFeatureType type, String id) {
			return new SimpleFeatureImpl(values, type, new FeatureIdImpl(id));
		}
	};

	private final SimpleFeatureType type;
	private Object[] values;
	private int next;

	public SimpleFeatureBuilder(SimpleFeatureType type) {
		this.type = type;
		reset();
	}

	public void reset() {
		values = new Object[type.getAttributeCount()];
		next = 0;
	}

	/**
	 * Values are stored as given, unlike GeoTools, which converts each to its attribute's binding.
	 */
	public void add(Object value) {
		values[next++] = value;
	}

	public void addAll(List<Object> newValues) {
		for (Object value : newValues) {
			add(value);
		}
	}

	public void addAll(Object[] newValues) {
		addAll(Arrays.asList(newValues));
	}

	public void set(String name, Object value) {
		int index = type.indexOf(name);
		if (index < 0) {
			throw new IllegalArgumentException("No such attribute: " + name);
		}
		values[index] = value;
	}

	public void set(int index, Object value) {
		values[index] = value;
	}

	public SimpleFeature buildFeature(String id) {
		SimpleFeature feature = FACTORY.createSimpleFeature(values, type, id == null ? createDefaultFeatureId() : id);
		reset();
		return feature;
	}

	public SimpleFeature buildFeature(String id, Object[] newValues) {
		reset();
		addAll(newValues);
		return buildFeature(id);
	}

	public static String createDefaultFeatureId() {
		return "fid-" + UUID.randomUUID();
	}

	public static SimpleFeature build(SimpleFeatureType type, Object[] values, String id) {
		return new SimpleFeatureBuilder(type).buildFeature(id, values);
	}

	public static SimpleFeature build(SimpleFeatureType type, List<Object> values, String id) {
		return build(type, values.toArray(), id);
	}
}
