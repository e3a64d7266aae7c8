/*
 * A list of closest-facility paths that also indexes each path added by its facility. A map from
 * facility to path backs getFacilityPath, and a set of distinct facilities backs getFoundFacility.
 * Only the overridden add(path) feeds the map and the set. The copy constructor copies the list,
 * the index array, the map and the set. equals checks list equality through ArrayList and then
 * compares facilityIndexes.
 */
package com.torrerio.services.components.commontypes;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ClosestFacilityPaths<T> extends ArrayList<ClosestFacilityPath<T>> {

	private static final long serialVersionUID = -2465195493247483444L;

	public int[] facilityIndexes;

	/**
	 * Keyed by facility. A later path with an equal facility replaces the earlier entry, so the
	 * map holds the last one added.
	 */
	private Map<T, ClosestFacilityPath<T>> pathMap = new HashMap<T, ClosestFacilityPath<T>>();

	private Set<T> facilitySet = new HashSet<T>();

	@Override
	public boolean add(ClosestFacilityPath<T> path) {
		boolean r = super.add(path);
		// The path is indexed only after the list has accepted it.
		if (r) {
			pathMap.put(path.facility, path);
			facilitySet.add(path.facility);
		}
		return r;
	}

	public ClosestFacilityPath<T> getFacilityPath(T facility) {
		return pathMap.get(facility);
	}

	@SuppressWarnings("unchecked")
	public T[] getFoundFacility() {
		// An empty list, or a first path with no facility, gives null rather than an empty array.
		if (size() == 0 || get(0).facility == null) {
			return null;
		}
		// The array's element type is the class of the first path's facility, and its length is
		// the number of distinct facilities. Example: three paths to two distinct Point2D
		// facilities give a Point2D[] of length 2.
		T[] arr = (T[]) Array.newInstance(get(0).facility.getClass(),
				facilitySet.size());

		return facilitySet.toArray(arr);
	}

	public ClosestFacilityPaths() {
		super();
	}

	public ClosestFacilityPaths(ClosestFacilityPaths<T> source) {
		// The list elements and the map and set entries are copied by reference, so both lists
		// share the same path objects. Only the index array is duplicated.
		super(source);
		if (source.facilityIndexes != null) {
			this.facilityIndexes = Arrays.copyOf(source.facilityIndexes, source.facilityIndexes.length);
		}
		this.facilitySet.addAll(source.facilitySet);
		this.pathMap.putAll(source.pathMap);
	}

	@Override
	public int hashCode() {
		// The default HashCodeBuilder seeds are used. The index array is hashed element by
		// element, together with the set, the map and the list's own hash.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append(this.facilityIndexes);
		hashCodeBuilder.append(this.facilitySet);
		hashCodeBuilder.append(this.pathMap);
		hashCodeBuilder.append(super.hashCode());
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The superclass is ArrayList, so super.equals requires the same size and equal paths in
		// the same order.
		boolean superEquals = (ClosestFacilityPaths.class.getSuperclass()).equals(Object.class) ? obj != null
				: super.equals(obj);
		if (!superEquals) {
			return false;
		}
		if (obj instanceof ClosestFacilityPaths) {
			return equalTo((ClosestFacilityPaths<?>) obj);
		}
		return false;
	}

	private boolean equalTo(ClosestFacilityPaths<?> clsesetFacilityPaths) {
		EqualsBuilder builder = new EqualsBuilder();
		// Apart from the list contents checked above, only facilityIndexes is compared, element by
		// element. The map and the set are not compared.
		builder.append(this.facilityIndexes, clsesetFacilityPaths.facilityIndexes);
		
		return builder.isEquals();
	}
}
