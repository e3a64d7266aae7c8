/*
 * Holds three flags that control what a facility network analysis returns: an image, edge features
 * and edge IDs. The copy constructor copies each flag. Equals and hashCode both cover all three
 * flags, so two options match only when every flag matches.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 设施网络分析结果控制参数类。
 *
 */
public class FacilityAnalystResultOption implements Serializable {
	private static final long serialVersionUID = 2630526964483335208L;
	/**
	 * Supplies the localized error message that the copy constructor uses.
	 */
	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

	/**
	 * 是否需要返回图片
	 */
	public boolean imageReturn;

	/**
	 * 结果表达时是否需要矢量结果
	 */
	public boolean edgeFeatureReturn;

	/**
	 * 结果表达时是否返回经过的弧段 ID。<br>
	 * false 时为不返回，true 时为返回。默认值为 false。
	 */
	public boolean edgeIDReturn;

	/**
	 * 默认构造函数
	 */
	public FacilityAnalystResultOption() {
	}

	/**
	 * 复制构造函数
	 *
	 * @param facilityAnalystResultOption 需要进行复制的 {@link FacilityAnalystResultOption}
	 */
	public FacilityAnalystResultOption(FacilityAnalystResultOption facilityAnalystResultOption) {
		if (null == facilityAnalystResultOption) {
			// A null source fails at once, with a message from the constructor.argument.null
			// resource key.
			throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", FacilityAnalystResultOption.class.getName()));
		}

		// All three fields are primitive booleans, so plain assignment makes a full copy.
		this.imageReturn = facilityAnalystResultOption.imageReturn;
		this.edgeFeatureReturn = facilityAnalystResultOption.edgeFeatureReturn;
		this.edgeIDReturn = facilityAnalystResultOption.edgeIDReturn;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || this.preEqual(obj) && this.equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The superclass is Object, so this is always true and only equalTo decides the result.
		return FacilityAnalystResultOption.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual) {
		Object obj = null;
		// The instanceof check lets a subclass instance match if all three flags agree.
		if (!(objToEqual instanceof FacilityAnalystResultOption)) {
			return false;
		}
		FacilityAnalystResultOption option = (FacilityAnalystResultOption) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.imageReturn, option.imageReturn);
		builder.append(this.edgeFeatureReturn, option.edgeFeatureReturn);
		builder.append(this.edgeIDReturn, option.edgeIDReturn);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. They are the same seeds that
		// FacilityAnalystResult uses.
		HashCodeBuilder builder = new HashCodeBuilder(1411, 1413);
		builder.append(this.imageReturn);
		builder.append(this.edgeFeatureReturn);
		builder.append(this.edgeIDReturn);
		return builder.toHashCode();
	}
}
