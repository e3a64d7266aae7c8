/*
 * Density interpolation parameters that add no fields of their own. Equality rests on the
 * inherited InterpolationParameter fields plus a type check.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 密度插值参数
 */
public class InterpolationDensityParameter extends InterpolationParameter
{
	private static final long serialVersionUID = 1L;

	public InterpolationDensityParameter() {
		
	}
	
	public InterpolationDensityParameter(InterpolationDensityParameter param) {
		super(param);
		
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || preEqual(obj) && equalTo(obj);	
	}

	private boolean preEqual(Object obj) {
		// The superclass is InterpolationParameter, not Object, so this always delegates to the
		// inherited field-by-field comparison.
		return InterpolationDensityParameter.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		if (!(obj instanceof InterpolationDensityParameter)) {
			return false;
		}
		return true;

	}

	@Override
	public int hashCode() {
		// The result is 1247*1249 + super.hashCode(), that is 1557503 plus the base hash, wrapping
		// on int overflow.
		HashCodeBuilder builder = new HashCodeBuilder(1247, 1249);

		builder.append(super.hashCode());

		return builder.toHashCode();
	}
}
