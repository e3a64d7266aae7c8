/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.feature.AttributeImpl;
import org.geotools.feature.GeometryAttributeImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.identity.FeatureId;
import org.opengis.geometry.BoundingBox;

public class SimpleFeatureImpl implements SimpleFeature {
	private final Object[] values;
	private final SimpleFeatureType type;
	private final FeatureId id;
	private final Map<Object, Object> userData = new HashMap<Object, Object>();

	public SimpleFeatureImpl(Object[] values, SimpleFeatureType type, FeatureId id) {
		// The values are copied, cut or padded with null to the attribute count; GeoTools keeps
		// the given array.
		this.values = Arrays.copyOf(values, type.getAttributeCount());
		this.type = type;
		this.id = id;
	}

	public SimpleFeatureImpl(List<Object> values, SimpleFeatureType type, FeatureId id) {
		this(values.toArray(), type, id);
	}

	@Override
	public FeatureId getIdentifier() {
		return id;
	}

	@Override
	public String getID() {
		return id == null ? null : id.getID();
	}

	@Override
	public SimpleFeatureType getType() {
		return type;
	}

	@Override
	public SimpleFeatureType getFeatureType() {
		return type;
	}

	@Override
	public List<Object> getAttributes() {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	@Override
	public void setAttributes(List<Object> newValues) {
		for (int i = 0; i < values.length; i++) {
			values[i] = i < newValues.size() ? newValues.get(i) : null;
		}
	}

	@Override
	public Object getAttribute(String name) {
		int index = type.indexOf(name);
		return index < 0 ? null : values[index];
	}

	@Override
	public Object getAttribute(int index) {
		return values[index];
	}

	@Override
	public void setAttribute(String name, Object value) {
		int index = type.indexOf(name);
		if (index < 0) {
			throw new IllegalArgumentException("Unknown attribute " + name);
		}
		values[index] = value;
	}

	@Override
	public void setAttribute(int index, Object value) {
		values[index] = value;
	}

	@Override
	public int getAttributeCount() {
		return values.length;
	}

	@Override
	public Object getDefaultGeometry() {
		GeometryDescriptor descriptor = type.getGeometryDescriptor();
		return descriptor == null ? null : getAttribute(descriptor.getLocalName());
	}

	@Override
	public void setDefaultGeometry(Object geometry) {
		GeometryDescriptor descriptor = type.getGeometryDescriptor();
		if (descriptor != null) {
			setAttribute(descriptor.getLocalName(), geometry);
		}
	}

	@Override
	public GeometryAttribute getDefaultGeometryProperty() {
		GeometryDescriptor descriptor = type.getGeometryDescriptor();
		return descriptor == null ? null : new GeometryAttributeImpl(getDefaultGeometry(), descriptor, id);
	}

	@Override
	public void setDefaultGeometryProperty(GeometryAttribute geometryAttribute) {
		setDefaultGeometry(geometryAttribute == null ? null : geometryAttribute.getValue());
	}

	@Override
	public BoundingBox getBounds() {
		// Only the default geometry counts here; GeoTools spans every geometry attribute.
		Object geometry = getDefaultGeometry();
		ReferencedEnvelope bounds = new ReferencedEnvelope(type.getCoordinateReferenceSystem());
		if (geometry instanceof Geometry) {
			bounds.expandToInclude(((Geometry) geometry).getEnvelopeInternal());
		}
		return bounds;
	}

	@Override
	public Collection<Property> getProperties() {
		List<Property> properties = new ArrayList<Property>();
		for (int i = 0; i < values.length; i++) {
			properties.add(new AttributeImpl(this, i));
		}
		return properties;
	}

	@Override
	public Property getProperty(String name) {
		int index = type.indexOf(name);
		return index < 0 ? null : new AttributeImpl(this, index);
	}

	@Override
	public Map<Object, Object> getUserData() {
		return userData;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SimpleFeatureImpl && java.util.Objects.equals(getID(), ((SimpleFeatureImpl) other).getID())
				&& Arrays.equals(values, ((SimpleFeatureImpl) other).values);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(getID());
	}

	@Override
	public String toString() {
		return "SimpleFeatureImpl:" + type.getTypeName() + "=" + getID() + Arrays.toString(values);
	}
}
