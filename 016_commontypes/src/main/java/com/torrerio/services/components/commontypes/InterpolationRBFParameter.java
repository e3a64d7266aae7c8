/*
 * RBF interpolation parameters: the base set plus smooth and tension coefficients. The copy
 * constructor, equals and hashCode all include these after the inherited fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * RBF 插值参数
 */
public class InterpolationRBFParameter extends InterpolationParameter {
	private static final long serialVersionUID = 1L;
	/** 光滑系数。*/
	public double smooth;
	/** 张力系数。*/
	public double tension;

	public InterpolationRBFParameter() {

	}

	public InterpolationRBFParameter(InterpolationRBFParameter param) {
		super(param);
		smooth = param.smooth;
		tension = param.tension;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// Always delegates to InterpolationParameter.equals, so the base fields must match before
		// smooth and tension are compared.
		return InterpolationRBFParameter.class.getSuperclass().equals(Object.class)
				|| super.equals(obj);
	}

	private boolean equalTo(Object obj) {

		InterpolationRBFParameter other = null;
		if (!(obj instanceof InterpolationRBFParameter)) {
			return false;
		}
		other = (InterpolationRBFParameter) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(smooth, other.smooth);
		builder.append(tension, other.tension);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Starts at 1243 and multiplies by 1245 for each of the base hash, smooth and tension.
		HashCodeBuilder builder = new HashCodeBuilder(1243, 1245);

		builder.append(super.hashCode());
		builder.append(smooth);
		builder.append(tension);

		return builder.toHashCode();
	}
}
