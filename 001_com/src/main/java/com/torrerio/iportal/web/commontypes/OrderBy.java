/*
 * One sort instruction: a map sort field plus a direction that defaults to ascending. Equality and
 * hash code both use exactly these two fields, so duplicates collapse into one entry in hash-based
 * sets.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 *<p>Title: OrderBy.java</p>
 * 
 */
public class OrderBy {
	public MapSearchParameter.MapOrderBy orderField;
	public SearchParameter.OrderType orderType = SearchParameter.OrderType.ASC;

	@Override
	public int hashCode() {
		// HashCodeBuilder requires both seeds to be odd; an even value would throw
		// IllegalArgumentException.
		HashCodeBuilder builder = new HashCodeBuilder(111, 113);
		builder.append(orderField);
		builder.append(orderType);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false.
		if (obj instanceof OrderBy) {
			OrderBy other = (OrderBy) obj;
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(orderField, other.orderField);
			builder.append(orderType, other.orderType);
			return builder.isEquals();
		} else {
			return false;
		}
	}

	
	public OrderBy(){}
}
