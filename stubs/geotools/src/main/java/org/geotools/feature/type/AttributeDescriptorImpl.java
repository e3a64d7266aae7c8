/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature.type;

import java.util.HashMap;
import java.util.Map;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.Name;

/**
 * Descriptors compare by identity here; GeoTools compares type, name, occurrence counts and more.
 */
public class AttributeDescriptorImpl implements AttributeDescriptor {
	private final AttributeType type;
	private final Name name;
	private final int minOccurs;
	private final int maxOccurs;
	private final boolean nillable;
	private final Object defaultValue;
	private final Map<Object, Object> userData = new HashMap<Object, Object>();

	public AttributeDescriptorImpl(AttributeType type, Name name, int minOccurs, int maxOccurs, boolean nillable, Object defaultValue) {
		this.type = type;
		this.name = name;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
		this.nillable = nillable;
		this.defaultValue = defaultValue;
	}

	@Override
	public AttributeType getType() {
		return type;
	}

	@Override
	public Name getName() {
		return name;
	}

	@Override
	public String getLocalName() {
		return name.getLocalPart();
	}

	@Override
	public int getMinOccurs() {
		return minOccurs;
	}

	@Override
	public int getMaxOccurs() {
		return maxOccurs;
	}

	@Override
	public boolean isNillable() {
		return nillable;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public Map<Object, Object> getUserData() {
		return userData;
	}

	@Override
	public String toString() {
		return getLocalName() + ":" + (type.getBinding() == null ? "" : type.getBinding().getSimpleName());
	}
}
