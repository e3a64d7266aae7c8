/*
 * Extends Feature with a long time stamp. The copy constructor reuses the Feature copy, and equals
 * and hashCode add the time stamp to the geometry, field arrays and reported ID.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 带有时间戳的要素类{@link Feature}。
 * <p>
 * 在GIS（Geographic Information System）中，一个要素的所有信息称为要素的属性。要素的属性包括几何（Geometry）信息和属性（ATTRIBUTE）信息。
 * </p>
 */
public class FeatureWithTimeStamp extends Feature {
	private static final long serialVersionUID = 6288139911822566731L;

	/**
	 * 时间戳。
	 */
	public long timeStamp;

	/**
	 * 默认构造函数
	 */
	public FeatureWithTimeStamp() {
	}

	/**
	 * 复制构造函数
	 *
	 * @param featureWithTimeStamp 需要进行复制的 {@link FeatureWithTimeStamp}
	 */
	public FeatureWithTimeStamp(FeatureWithTimeStamp featureWithTimeStamp) {
		// The Feature copy constructor throws IllegalArgumentException on a null source before the
		// time stamp is read.
		super(featureWithTimeStamp);
		this.timeStamp = featureWithTimeStamp.timeStamp;
	}

	@Override
	public int hashCode() {
		// Uses HashCodeBuilder's default seeds. Every value read here is also compared in equals,
		// so equal objects hash alike.
		return new HashCodeBuilder().append(this.geometry).append(this.fieldValues).append(this.fieldNames).append(this.timeStamp).append(this.getID())
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// The other object must also be a FeatureWithTimeStamp, so that its time stamp can be
		// compared.
		if (!(obj instanceof FeatureWithTimeStamp)) {
			return false;
		}
		FeatureWithTimeStamp feature = (FeatureWithTimeStamp) obj;
		return new EqualsBuilder().append(this.getID(), feature.getID()).append(this.geometry, feature.geometry).append(this.fieldValues, feature.fieldValues)
				.append(this.fieldNames, feature.fieldNames).append(this.timeStamp, feature.timeStamp).isEquals();
	}
}
