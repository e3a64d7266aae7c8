/*
 * Holds the settings for extracting contour lines and surfaces, with defaults for tolerance,
 * smoothness and smoothing method. The copy constructor gives the copy its own Z-value array and
 * clip geometry. Equals and hashCode read the same seven fields in the same order, so equal
 * parameters hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 提取等值线、等值面的参数类。
 * </p>
 *
 *
 */
public class ExtractParameter implements Serializable {
	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
	private static final long serialVersionUID = 1L;
	/**
	 * 基准值。
	 */
	public double datumValue;
	/**
	 * 等值距。
	 */
	public double interval;
	/**
	 * 期望提取的 Z 值数组。
	 */
	public double[] expectedZValues;
	/**
	 * 重采样容限。
	 */
	public double resampleTolerance = 0.7;
	/**
	 * 计算提取等值线时所要求的平滑度。
	 */
	public int smoothness = 3;

	/**
	 * 平滑方法。
	 */
	public SmoothMethod smoothMethod = SmoothMethod.BSPLINE;

	/**
	 * 裁剪区域。
	 */
	public Geometry clipRegion;

	/**
	 * 默认构造函数
	 */
	public ExtractParameter() {
	}

	/**
	 * 复制构造函数
	 *
	 * @param extractParameter 需要进行复制的 {@link ExtractParameter}
	 */
	public ExtractParameter(ExtractParameter extractParameter) {
		if (null == extractParameter) {
			// The message comes from the commontypes resource under the constructor.argument.null
			// key, with this class name as its argument.
			throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", ExtractParameter.class.getName()));
		}

		this.datumValue = extractParameter.datumValue;
		this.interval = extractParameter.interval;
		if (null != extractParameter.expectedZValues) {
			// A null Z-value array stays null; otherwise the copy gets a new array of the same
			// length, so later edits to either array do not reach the other.
			this.expectedZValues = new double[extractParameter.expectedZValues.length];
			System.arraycopy(extractParameter.expectedZValues, 0, expectedZValues, 0, expectedZValues.length);
		}

		this.resampleTolerance = extractParameter.resampleTolerance;
		this.smoothness = extractParameter.smoothness;
		this.smoothMethod = extractParameter.smoothMethod;
		if (null != extractParameter.clipRegion) {
			// A null clip region stays null; otherwise it is rebuilt through the Geometry copy
			// constructor.
			this.clipRegion = new Geometry(extractParameter.clipRegion);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || this.preEqual(obj) && this.equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass is Object, so this is always true and only equalTo decides the result.
		return ExtractParameter.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual) {
		Object obj = null;
		if (!(objToEqual instanceof ExtractParameter)) {
			return false;
		}
		ExtractParameter parameter = (ExtractParameter) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		// EqualsBuilder compares doubles by their bit patterns, so NaN matches NaN, but 0.0 and
		// -0.0 do not match.
		builder.append(this.datumValue, parameter.datumValue);
		builder.append(this.interval, parameter.interval);
		// Arrays are compared element by element, not by reference.
		builder.append(this.expectedZValues, parameter.expectedZValues);
		builder.append(this.resampleTolerance, parameter.resampleTolerance);
		builder.append(this.smoothness, parameter.smoothness);
		builder.append(this.smoothMethod, parameter.smoothMethod);
		builder.append(this.clipRegion, parameter.clipRegion);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires both seeds to be odd; 1239 and 1241 are.
		HashCodeBuilder builder = new HashCodeBuilder(1239, 1241);
		builder.append(this.datumValue);
		builder.append(this.interval);
		builder.append(this.expectedZValues);
		builder.append(this.resampleTolerance);
		builder.append(this.smoothness);
		builder.append(this.smoothMethod);
		builder.append(this.clipRegion);
		return builder.toHashCode();
	}
}
