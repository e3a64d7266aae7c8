/*
 * Result of an interpolation run: a success flag, a message text and information on the resulting
 * dataset. equals and hashCode both cover all three fields. The copy constructor takes the
 * source's flag and message and the copy() of its dataset info.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * InterpolationResult 插值结果。
 * <p>
 * InterpolationResult 是空间插值的结果信息。
 * </p>	
 */
public class InterpolationResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Used only for the copy constructor's null-argument message.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/** 是否执行成功。*/
	public boolean succeed;

	/** 插值信息描述。*/
	public String msg;

	/** 插值结果数据集信息。*/
	public DatasetInfo resultDatasetInfo;

	@Override
	public int hashCode() {
		// Starts at 1231 and multiplies by 1233 per field. After each multiply a true flag adds 0,
		// a false flag adds 1 and a null field adds nothing, so field order changes the result.
		HashCodeBuilder builder = new HashCodeBuilder(1231, 1233);

		builder.append(succeed);
		builder.append(msg);
		builder.append(resultDatasetInfo);

		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass is Object, so this is always true and avoids the identity test of
		// Object.equals.
		return InterpolationResult.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object obj) {

		InterpolationResult other = null;
		if (!(obj instanceof InterpolationResult)) {
			return false;
		}
		other = (InterpolationResult) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(succeed, other.succeed);
		builder.append(msg, other.msg);
		builder.append(resultDatasetInfo, other.resultDatasetInfo);
		return builder.isEquals();
	}

	/**
	 * InterpolationResult 构造函数。
	 */
	public InterpolationResult() {
	}

	/**
	 * InterpolationResult 拷贝构造函数。
	 *
	 * @param interpolationResult  其它插值结果。
	 */
	public InterpolationResult(InterpolationResult interpolationResult) {
		if (interpolationResult == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					InterpolationResult.class.getName()));
		}

		succeed = interpolationResult.succeed;
		this.msg = interpolationResult.msg;
		if (interpolationResult.resultDatasetInfo != null) {
			// The dataset info is replaced by the result of its copy() instead of sharing the
			// source's reference; a null one stays null.
			this.resultDatasetInfo = interpolationResult.resultDatasetInfo.copy();
		}
	}
}
