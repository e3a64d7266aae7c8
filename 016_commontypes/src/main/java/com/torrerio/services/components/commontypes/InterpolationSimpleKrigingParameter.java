/*
 * Simple Kriging parameters: the Kriging parameter set plus a mean. equals accepts only instances
 * of this class, then requires the inherited Kriging comparison and equal means. hashCode combines
 * the inherited hash with the mean.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 简单 Kriging 插值参数。
 * 
 */
public class InterpolationSimpleKrigingParameter extends InterpolationKrigingParameter {

	private static final long serialVersionUID = -5923562348575065923L;

	/**
	 * 简单 Kriging 插值参数。
	 */
	public InterpolationSimpleKrigingParameter() {
	}

	/**
	 * 简单 Kriging 插值参数。
	 * 
	 * @param param
	 *            简单 Kriging 插值参数
	 */
	public InterpolationSimpleKrigingParameter(InterpolationSimpleKrigingParameter param) {
		super(param);
		// super(param) throws on a null param before this dereference is reached.
		this.mean = param.mean;

	}

	/** 简单 Kriging 插值的均值。*/
	public double mean;

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof InterpolationSimpleKrigingParameter) {
			InterpolationSimpleKrigingParameter param = (InterpolationSimpleKrigingParameter) obj;
			return equalsTo(param);
		}
		return false;
	}

	private boolean equalsTo(InterpolationSimpleKrigingParameter param) {
		return super.equals(param) && new EqualsBuilder().append(mean, param.mean).isEquals();
	}

	@Override
	public int hashCode() {
		// The no-argument HashCodeBuilder uses its default constants, not an explicit pair like
		// the parent types.
		return new HashCodeBuilder().append(super.hashCode()).append(mean).toHashCode();
	}
}
