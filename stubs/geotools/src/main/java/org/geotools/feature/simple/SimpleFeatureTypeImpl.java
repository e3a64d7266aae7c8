/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.geotools.feature.type.AttributeTypeImpl;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.feature.type.PropertyDescriptor;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.util.InternationalString;

public class SimpleFeatureTypeImpl extends AttributeTypeImpl implements SimpleFeatureType {
	private final List<AttributeDescriptor> descriptors;
	private final GeometryDescriptor geometryDescriptor;

	public SimpleFeatureTypeImpl(Name name, List<AttributeDescriptor> schema, GeometryDescriptor defaultGeometry, boolean isAbstract,
			List<Filter> restrictions, AttributeType superType, InternationalString description) {
		super(name, Collection.class, true, isAbstract, restrictions, superType, description);
		this.descriptors = new ArrayList<AttributeDescriptor>(schema);
		this.geometryDescriptor = defaultGeometry;
	}

	@Override
	public String getTypeName() {
		return getName().getLocalPart();
	}

	@Override
	public List<AttributeDescriptor> getAttributeDescriptors() {
		return descriptors;
	}

	@Override
	public Collection<PropertyDescriptor> getDescriptors() {
		return new ArrayList<PropertyDescriptor>(descriptors);
	}

	@Override
	public AttributeDescriptor getDescriptor(String name) {
		int index = indexOf(name);
		return index < 0 ? null : descriptors.get(index);
	}

	@Override
	public AttributeDescriptor getDescriptor(int index) {
		return descriptors.get(index);
	}

	@Override
	public int getAttributeCount() {
		return descriptors.size();
	}

	@Override
	public AttributeType getType(String name) {
		AttributeDescriptor descriptor = getDescriptor(name);
		return descriptor == null ? null : descriptor.getType();
	}

	@Override
	public AttributeType getType(int index) {
		return descriptors.get(index).getType();
	}

	@Override
	public int indexOf(String name) {
		for (int i = 0; i < descriptors.size(); i++) {
			if (descriptors.get(i).getLocalName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public GeometryDescriptor getGeometryDescriptor() {
		return geometryDescriptor;
	}

	@Override
	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return geometryDescriptor == null ? null : geometryDescriptor.getCoordinateReferenceSystem();
	}

	@Override
	public String toString() {
		return "SimpleFeatureType " + getTypeName() + " " + descriptors;
	}
}
