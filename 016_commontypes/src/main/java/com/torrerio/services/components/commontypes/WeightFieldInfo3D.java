/*
 * Names the weight fields of a 3D network: a general name and one field for each travel direction,
 * from-to and to-from. It has only the implicit no-argument constructor, and equality and hashing
 * cover all three strings.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 网络分析中的权值字段3D的信息信息，允许分别为弧段的正向和反向设置不同的权值（值可以相同）。其中正向指的是弧段的起点和终点分别对应结点的 起始点和终点，反向则是与正向相反的方向。
 */
public class WeightFieldInfo3D implements Serializable {
	private static final long serialVersionUID = -8180842316180493454L;

	/**
	 * 权值字段名称。
	 */
	public String name;

	/**
	 * FromTo方向权值字段名称。
	 */
	public String ftWeightField;

	/**
	 * ToFrom方向权值字段名称。
	 */
	public String tfWeightField;

	@Override
	public boolean equals(Object other) {
		// This test comes first and also returns false for null, so the identity shortcut below
		// only runs for instances of this type.
		if (!(other instanceof WeightFieldInfo3D)) {
			return false;
		}

		if (other == this) {
			return true;
		}

		WeightFieldInfo3D that = (WeightFieldInfo3D) other;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.name, that.name);
		equalsBuilder.append(this.ftWeightField, that.ftWeightField);
		equalsBuilder.append(this.tfWeightField, that.tfWeightField);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// Built from the same three fields that equals compares, keeping the two consistent.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1193, 1195);
		hashCodeBuilder.append(this.name);
		hashCodeBuilder.append(this.ftWeightField);
		hashCodeBuilder.append(this.tfWeightField);
		return hashCodeBuilder.toHashCode();
	}
}
