/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature;

import java.util.HashMap;
import java.util.Map;

import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.filter.identity.FeatureId;

public class GeometryAttributeImpl implements GeometryAttribute {
	private Object value;
	private final GeometryDescriptor descriptor;
	private final Map<Object, Object> userData = new HashMap<Object, Object>();

	/**
	 * The id is dropped here; GeoTools keeps it as the attribute's identifier.
	 */
	public GeometryAttributeImpl(Object value, GeometryDescriptor descriptor, FeatureId id) {
		this.value = value;
		this.descriptor = descriptor;
	}

	@Override
	public Name getName() {
		return descriptor == null ? null : descriptor.getName();
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public GeometryDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public Map<Object, Object> getUserData() {
		return userData;
	}
}
