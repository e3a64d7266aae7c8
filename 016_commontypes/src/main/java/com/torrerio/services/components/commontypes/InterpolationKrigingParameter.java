/*
 * Kriging interpolation parameters: the base set plus a variogram model and its angle, nugget,
 * range and sill values. Equality needs the base fields to match through
 * InterpolationParameter.equals and then these five fields. hashCode mixes the base hash with the
 * same five values.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Kriging 插值参数
 */
public class InterpolationKrigingParameter extends InterpolationParameter {
	private static final long serialVersionUID = 1L;
	/** 变异函数模型。*/
	public VariogramMode variogramMode;
	/** 变异函数模型中的 Angle 值。*/
	public double angle;
	/** 变异函数模型中的 Nugget 值。*/
	public double nugget;
	/** 变异函数模型中的 Range 值。*/
	public double range;
	/** 变异函数模型中的 Sill 值。*/
	public double sill;

	public InterpolationKrigingParameter() {
	}

	public InterpolationKrigingParameter(InterpolationKrigingParameter param) {
		super(param);
		angle = param.angle;
		nugget = param.nugget;
		range = param.range;
		sill = param.sill;
		// The variogram mode is assigned by reference, while the doubles are copied by value.
		variogramMode = param.variogramMode;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		return InterpolationKrigingParameter.class.getSuperclass().equals(Object.class)
				|| super.equals(obj);
	}

	private boolean equalTo(Object obj) {

		InterpolationKrigingParameter other = null;
		if (!(obj instanceof InterpolationKrigingParameter)) {
			return false;
		}
		other = (InterpolationKrigingParameter) obj;
		EqualsBuilder builder = new EqualsBuilder();
		// EqualsBuilder compares doubles by their bit pattern, so NaN equals NaN but 0.0 and -0.0
		// differ.
		builder.append(angle, other.angle);
		builder.append(nugget, other.nugget);
		builder.append(range, other.range);
		builder.append(sill, other.sill);
		builder.append(variogramMode, other.variogramMode);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// The running total starts at 1245, and each append multiplies it by 1247 before adding
		// the field's hash.
		HashCodeBuilder builder = new HashCodeBuilder(1245, 1247);

		builder.append(super.hashCode());
		builder.append(angle);
		builder.append(nugget);
		builder.append(range);
		builder.append(sill);
		builder.append(variogramMode);

		return builder.toHashCode();
	}
}
