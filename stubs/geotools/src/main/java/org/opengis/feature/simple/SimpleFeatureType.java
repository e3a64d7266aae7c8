/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.FeatureType;

public interface SimpleFeatureType extends FeatureType {
	String getTypeName();

	List<AttributeDescriptor> getAttributeDescriptors();

	AttributeDescriptor getDescriptor(String name);

	AttributeDescriptor getDescriptor(int index);

	int getAttributeCount();

	AttributeType getType(String name);

	AttributeType getType(int index);

	int indexOf(String name);
}
