/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geotools.feature.NameImpl;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.geotools.feature.type.AttributeTypeImpl;
import org.geotools.feature.type.GeometryDescriptorImpl;
import org.geotools.feature.type.GeometryTypeImpl;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** Builds a feature type: its name, its system and its attributes; the first geometry is the default. */
public class SimpleFeatureTypeBuilder {
	private String name;
	private String namespaceURI;
	private CoordinateReferenceSystem crs;
	private String defaultGeometry;
	private final List<AttributeDescriptor> attributes = new ArrayList<AttributeDescriptor>();

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public void setCRS(CoordinateReferenceSystem crs) {
		this.crs = crs;
	}

	public void setDefaultGeometry(String defaultGeometry) {
		this.defaultGeometry = defaultGeometry;
	}

	public void init(SimpleFeatureType type) {
		name = type.getTypeName();
		namespaceURI = type.getName().getNamespaceURI();
		crs = type.getCoordinateReferenceSystem();
		attributes.clear();
		attributes.addAll(type.getAttributeDescriptors());
		defaultGeometry = type.getGeometryDescriptor() == null ? null : type.getGeometryDescriptor().getLocalName();
	}

	public void add(AttributeDescriptor descriptor) {
		attributes.add(descriptor);
	}

	public void addAll(List<AttributeDescriptor> descriptors) {
		attributes.addAll(descriptors);
	}

	public void add(String attributeName, Class<?> binding) {
		add(attributeName, binding, crs);
	}

	public void add(String attributeName, Class<?> binding, CoordinateReferenceSystem attributeCrs) {
		attributes.add(descriptor(attributeName, binding, attributeCrs, Collections.<Filter>emptyList()));
	}

	public static AttributeDescriptor descriptor(String attributeName, Class<?> binding, CoordinateReferenceSystem crs, List<Filter> restrictions) {
		NameImpl attribute = new NameImpl(attributeName);
		if (binding != null && Geometry.class.isAssignableFrom(binding)) {
			return new GeometryDescriptorImpl(new GeometryTypeImpl(attribute, binding, crs, false, false, restrictions, null, null), attribute, 0, 1,
					true, null);
		}
		return new AttributeDescriptorImpl(new AttributeTypeImpl(attribute, binding, false, false, restrictions, null, null), attribute, 0, 1, true,
				null);
	}

	public SimpleFeatureType buildFeatureType() {
		GeometryDescriptor geometry = null;
		for (AttributeDescriptor attribute : attributes) {
			if (attribute instanceof GeometryDescriptor
					&& (defaultGeometry == null ? geometry == null : attribute.getLocalName().equals(defaultGeometry))) {
				geometry = (GeometryDescriptor) attribute;
			}
		}
		if (geometry != null && crs != null && geometry.getCoordinateReferenceSystem() == null) {
			int index = attributes.indexOf(geometry);
			GeometryDescriptor withCrs = (GeometryDescriptor) descriptor(geometry.getLocalName(), geometry.getType().getBinding(), crs,
					geometry.getType().getRestrictions());
			attributes.set(index, withCrs);
			geometry = withCrs;
		}
		SimpleFeatureType type = new SimpleFeatureTypeImpl(new NameImpl(namespaceURI, name), attributes, geometry, false, null, null, null);
		attributes.clear();
		return type;
	}
}
