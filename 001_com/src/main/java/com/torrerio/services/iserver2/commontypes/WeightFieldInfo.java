/*
 * Names a weight for network edges, and the two fields that hold its value for each travel
 * direction: from the start node to the end node, and back. The copy constructor copies the three
 * strings. Equals and hashCode treat two infos with the same three names as the same weight.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 权值信息类
 *
 */
class WeightFieldInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Used only to fetch the localized message for the null-argument exception.
	 */
	private static ResourceManager resource = new ResourceManager("resource/IServer2");

	/**
	 * 字段名
	 */
	public String name;
	/**
	 * 从弧段的开始面结点到结束面结点的权值名。
	 */
	public String fTWeightField;
	/**
	 * 从弧段的结束面结点到开始面结点的权值名。
	 */
	public String tFWeightField;

	/**
	 * 默认构造函数。
	 */
	public WeightFieldInfo() {
		// 空构造函数
	}

	/**
	 * 拷贝构造函数。
	 *
	 * @param weightFieldInfo 权值信息类WeightFieldInfo
	 */
	public WeightFieldInfo(WeightFieldInfo weightFieldInfo) {
		// Copying from null throws IllegalArgumentException with a localized message instead of
		// failing later with a NullPointerException.
		if (weightFieldInfo == null) {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.WEIGHTFIELDINFO_CONSTRUCTOR_ARGUMENT_NULL));
		}
		this.name = weightFieldInfo.name;
		this.fTWeightField = weightFieldInfo.fTWeightField;
		this.tFWeightField = weightFieldInfo.tFWeightField;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof WeightFieldInfo)) {
			return false;
		}
		WeightFieldInfo another = (WeightFieldInfo) obj;
		// Each field is compared with null tolerated, so two infos whose fTWeightField values are
		// both null match on that field.
		return new EqualsBuilder().append(this.name, another.name).append(this.fTWeightField, another.fTWeightField)
				.append(this.tFWeightField, another.tFWeightField).isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal infos hash alike.
		return new HashCodeBuilder(2877, 2879)
				.append(this.name).append(this.fTWeightField).append(this.tFWeightField).toHashCode();
	}
}
