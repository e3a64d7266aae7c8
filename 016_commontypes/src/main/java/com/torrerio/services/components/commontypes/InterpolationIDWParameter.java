/*
 * IDW interpolation parameters: the base parameter set plus one integer power, which the copy
 * constructor, equals and hashCode all include.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * IDW 插值参数
 */
public class InterpolationIDWParameter extends InterpolationParameter {
	private static final long serialVersionUID = 1L;
	/** IDW 插值计算的幂值。*/
	public int power;

	public InterpolationIDWParameter() {

	}

	public InterpolationIDWParameter(InterpolationIDWParameter param) {
		super(param);
		// Base fields are copied by the super constructor, which throws IllegalArgumentException
		// on a null param before this line runs.
		power = param.power;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// Always delegates to InterpolationParameter.equals, so two IDW parameters are equal only
		// if every base field and power match.
		return InterpolationIDWParameter.class.getSuperclass().equals(
				Object.class)
				|| super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		InterpolationIDWParameter other = null;
		if (!(obj instanceof InterpolationIDWParameter)) {
			return false;
		}
		other = (InterpolationIDWParameter) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(power, other.power);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1247, 1249);

		builder.append(super.hashCode());
		builder.append(this.power);

		return builder.toHashCode();
	}
}
