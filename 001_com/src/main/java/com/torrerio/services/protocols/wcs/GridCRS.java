/*
 * Holds six public, mutable values: four strings and two lists of doubles for origin and offsets.
 * The copy constructor duplicates an instance. The equals and hashCode methods both walk the same
 * six fields, so instances with matching field values compare equal and hash alike.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GridCRS {
	public String srsName;
	public String gridBaseCRS;
	public String gridType;
	public List<Double> gridOrigin;
	public List<Double> gridOffsets;
	public String gridCS;

	public GridCRS() {
	}

	/**
	 * Copy constructor; a null source is rejected. Strings are shared and the two lists are
	 * copied, so editing a list through either object does not affect the other.
	 */
	public GridCRS(GridCRS other) {
		if (other == null) {
			throw new IllegalArgumentException();
		}
		srsName = other.srsName;
		gridBaseCRS = other.gridBaseCRS;
		gridType = other.gridType;
		gridOrigin = other.gridOrigin == null ? null : new ArrayList<Double>(other.gridOrigin);
		gridOffsets = other.gridOffsets == null ? null : new ArrayList<Double>(other.gridOffsets);
		gridCS = other.gridCS;
	}

	@Override
	public boolean equals(Object o) {
		return o == this || equalsSuper(o) && equalsFields(o);
	}

	/**
	 * The direct superclass is Object, so the first test is true and Object's identity equals is
	 * skipped; only the field comparison decides the result.
	 */
	private boolean equalsSuper(Object o) {
		return GridCRS.class.getSuperclass().equals(Object.class) || super.equals(o);
	}

	private boolean equalsFields(Object o) {
		// The instanceof test gives false for null and for other types but accepts subclasses.
		GridCRS rhs = o instanceof GridCRS ? (GridCRS)o : null;
		if (null == rhs) {
			return false;
		}

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(srsName, rhs.srsName);
		equalsBuilder.append(gridBaseCRS, rhs.gridBaseCRS);
		equalsBuilder.append(gridType, rhs.gridType);
		// Lists compare element by element in order, and a null list never equals an empty one.
		equalsBuilder.append(gridOrigin, rhs.gridOrigin);
		equalsBuilder.append(gridOffsets, rhs.gridOffsets);
		equalsBuilder.append(gridCS, rhs.gridCS);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// Both constants must be odd and nonzero, or the builder constructor throws
		// IllegalArgumentException.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(11143, 11145);
		hashCodeBuilder.append(srsName);
		hashCodeBuilder.append(gridBaseCRS);
		hashCodeBuilder.append(gridType);
		hashCodeBuilder.append(gridOrigin);
		hashCodeBuilder.append(gridOffsets);
		hashCodeBuilder.append(gridCS);

		return hashCodeBuilder.toHashCode();
	}
}
