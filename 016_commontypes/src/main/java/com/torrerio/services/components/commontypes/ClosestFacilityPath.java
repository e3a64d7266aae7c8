/*
 * A Path extended with a facility index and the facility itself, of type T. The copy constructor
 * copies the Path part through super(source). It builds a new facility when that facility is a
 * Point2D or an Integer, and shares any other kind. equals first requires Path's own equality,
 * then compares the index and the facility. hashCode mixes Path's hash with both of these.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ClosestFacilityPath<T> extends Path {

    private static final long serialVersionUID = -6469480584630898830L;

    public ClosestFacilityPath() {
        super();
    }

    public ClosestFacilityPath(ClosestFacilityPath<T> source) {
        super(source);
        this.facilityIndex = source.facilityIndex;
        // The casts back to T hold because the new object has the same class as source.facility.
        // Integer values cannot be changed in place, so valueOf just produces an equal Integer.
        if (source.facility instanceof Point2D) {
            this.facility = (T) new Point2D((Point2D) source.facility);
        } else if (source.facility instanceof Integer) {
            this.facility = (T) Integer.valueOf(((Integer) source.facility).intValue());
        } else {
            this.facility = source.facility;
        }
    }

    /**
     * 设施点的索引。
     */
    public int facilityIndex;

    /**
     * 根据寻找最近设施类型的不同T可以是Point2D，也可以是ID(int类型)
     */
    public T facility;

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1157, 1159);
        // Path's hash is folded in, matching the Path-level check that equals performs first.
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.facilityIndex);
        hashCodeBuilder.append(this.facility);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true ;
        }
        // The superclass is Path, not Object, so this always takes Path's equals.
        boolean superEquals = (ClosestFacilityPath.class.getSuperclass()).equals(Object.class) ? obj != null
                : super.equals(obj);
        if (!superEquals) {
            return false ;
        }
        // Generic types are erased at runtime, so any ClosestFacilityPath passes this check
        // whatever its T is.
        if (obj instanceof ClosestFacilityPath) {
            return equalTo((ClosestFacilityPath<?>) obj);
        }
        return false ;
    }

	private boolean equalTo(ClosestFacilityPath<?> clsesetFacilityPath) {
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.facilityIndex, clsesetFacilityPath.facilityIndex);
		builder.append(this.facility, clsesetFacilityPath.facility);

		return builder.isEquals();
	}
}
