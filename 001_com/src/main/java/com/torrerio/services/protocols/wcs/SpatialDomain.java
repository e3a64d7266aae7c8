/*
 * Groups a list of BoundingBox entries with one GridCRS. The copy constructor rebuilds the list
 * with a copy of every box and copies the GridCRS, whose own copy constructor duplicates its
 * origin and offset lists. The equals and hashCode methods compare both fields through the nested
 * types' equals and hashCode.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SpatialDomain {
	public List<BoundingBox> boundingBoxList;
	public GridCRS gridCRS;

	public SpatialDomain() {
	}

	public SpatialDomain(SpatialDomain other) {
		if (other == null) {
			throw new IllegalArgumentException();
		}
		if (other.boundingBoxList != null) {
			boundingBoxList = new ArrayList<BoundingBox>();
			for (final BoundingBox v : other.boundingBoxList) {
				boundingBoxList.add(new BoundingBox(v));
			}
		}
		if (other.gridCRS != null) {
			gridCRS = new GridCRS(other.gridCRS);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o == this || equalsSuper(o) && equalsFields(o);
	}

	private boolean equalsSuper(Object o) {
		return SpatialDomain.class.getSuperclass().equals(Object.class) || super.equals(o);
	}

	private boolean equalsFields(Object o) {
		SpatialDomain rhs = o instanceof SpatialDomain ? (SpatialDomain)o : null;
		if (null == rhs) {
			return false;
		}

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// The box list compares in order, so the same boxes listed in a different order make two
		// domains unequal.
		equalsBuilder.append(boundingBoxList, rhs.boundingBoxList);
		equalsBuilder.append(gridCRS, rhs.gridCRS);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(11151, 11153);
		hashCodeBuilder.append(boundingBoxList);
		hashCodeBuilder.append(gridCRS);

		return hashCodeBuilder.toHashCode();
	}
}
