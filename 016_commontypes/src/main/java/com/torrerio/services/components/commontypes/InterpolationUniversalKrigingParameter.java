/*
 * Universal Kriging parameters: the Kriging parameter set plus an exponent. equals accepts only
 * instances of this class, then requires the inherited Kriging comparison and an equal exponent.
 * hashCode combines the inherited hash with the exponent.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 通用 Kriging 插值参数。
 * 
 */
public class InterpolationUniversalKrigingParameter extends InterpolationKrigingParameter {

	private static final long serialVersionUID = -5923562348575065923L;
	/** 插值幂指数。*/
	public Exponent exponent;

	/**
	 * 通用Kriging 插值参数。
	 */
	public InterpolationUniversalKrigingParameter() {
	}

	/**
	 * 通用 Kriging 插值参数。
	 * 
	 * @param param
	 *            通用 Kriging 插值参数
	 */
	public InterpolationUniversalKrigingParameter(InterpolationUniversalKrigingParameter param) {
		super(param);
		// The exponent is assigned by reference; super(param) has already thrown if param was
		// null.
		this.exponent = param.exponent;

	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof InterpolationUniversalKrigingParameter) {
			InterpolationUniversalKrigingParameter param = (InterpolationUniversalKrigingParameter) obj;
			return equalsTo(param);
		}
		return false;
	}

	private boolean equalsTo(InterpolationUniversalKrigingParameter param) {
		// The inherited check runs first and short-circuits, so the exponent is compared only once
		// all Kriging and base fields match.
		return super.equals(param) && new EqualsBuilder().append(exponent, param.exponent).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(super.hashCode()).append(exponent).toHashCode();
	}
}
