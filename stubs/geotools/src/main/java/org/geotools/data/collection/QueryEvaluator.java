/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.geotools.data.Query;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.feature.simple.SimpleFeatureTypeImpl;
import org.geotools.filter.Values;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.sort.SortOrder;

/** Runs a query on features in memory: filter, order, start index, maximum count and attributes. */
public final class QueryEvaluator {
	private QueryEvaluator() {
	}

	public static List<SimpleFeature> select(List<SimpleFeature> features, Query query) {
		List<SimpleFeature> selected = new ArrayList<SimpleFeature>();
		for (SimpleFeature feature : features) {
			if (query == null || query.getFilter().evaluate(feature)) {
				selected.add(feature);
			}
		}
		if (query == null) {
			return selected;
		}
		final SortBy[] sortBy = query.getSortBy();
		if (sortBy != null && sortBy.length > 0) {
			Collections.sort(selected, new Comparator<SimpleFeature>() {
				@Override
				public int compare(SimpleFeature a, SimpleFeature b) {
					for (SortBy sort : sortBy) {
						if (sort == null || sort.getPropertyName() == null) {
							continue;
						}
						Object x = sort.getPropertyName().evaluate(a);
						Object y = sort.getPropertyName().evaluate(b);
						Integer result = x == null ? (y == null ? 0 : -1) : y == null ? 1 : Values.compare(x, y, true);
						if (result != null && result != 0) {
							return sort.getSortOrder() == SortOrder.DESCENDING ? -result : result;
						}
					}
					return 0;
				}
			});
		}
		int start = query.getStartIndex() == null ? 0 : Math.max(0, query.getStartIndex());
		int end = (int) Math.min((long) selected.size(), (long) start + Math.max(0, query.getMaxFeatures()));
		selected = start >= selected.size() ? new ArrayList<SimpleFeature>() : new ArrayList<SimpleFeature>(selected.subList(start, end));
		String[] names = query.getPropertyNames();
		if (names == null || selected.isEmpty()) {
			return selected;
		}
		SimpleFeatureType type = retype(selected.get(0).getFeatureType(), names);
		List<SimpleFeature> retyped = new ArrayList<SimpleFeature>();
		for (SimpleFeature feature : selected) {
			Object[] values = new Object[type.getAttributeCount()];
			for (int i = 0; i < values.length; i++) {
				values[i] = feature.getAttribute(type.getDescriptor(i).getLocalName());
			}
			SimpleFeatureImpl copy = new SimpleFeatureImpl(values, type, feature.getIdentifier());
			copy.getUserData().putAll(feature.getUserData());
			retyped.add(copy);
		}
		return retyped;
	}

	/** The type with only the named attributes, in the order of the original type. */
	public static SimpleFeatureType retype(SimpleFeatureType type, String[] names) {
		List<AttributeDescriptor> kept = new ArrayList<AttributeDescriptor>();
		GeometryDescriptor geometry = null;
		for (AttributeDescriptor descriptor : type.getAttributeDescriptors()) {
			for (String name : names) {
				if (descriptor.getLocalName().equals(name)) {
					kept.add(descriptor);
					if (descriptor == type.getGeometryDescriptor()) {
						geometry = (GeometryDescriptor) descriptor;
					}
				}
			}
		}
		return new SimpleFeatureTypeImpl(type.getName(), kept, geometry, false, null, null, null);
	}
}
