/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature;

import java.util.HashMap;
import java.util.Map;

import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.Name;

/** One attribute of a simple feature, read and written through the feature. */
public class AttributeImpl implements Property {
	private final SimpleFeature feature;
	private final int index;
	private final Map<Object, Object> userData = new HashMap<Object, Object>();

	public AttributeImpl(SimpleFeature feature, int index) {
		this.feature = feature;
		this.index = index;
	}

	@Override
	public Name getName() {
		return getDescriptor().getName();
	}

	@Override
	public Object getValue() {
		return feature.getAttribute(index);
	}

	@Override
	public void setValue(Object value) {
		feature.setAttribute(index, value);
	}

	@Override
	public AttributeDescriptor getDescriptor() {
		return feature.getType().getDescriptor(index);
	}

	@Override
	public Map<Object, Object> getUserData() {
		return userData;
	}

	@Override
	public String toString() {
		return getName() + "=" + getValue();
	}
}
