/*
 * Describes a single field: its name, caption, type, default value, length limit and flags. The
 * copy constructor copies each value. Equals compares all eight fields, and hashCode hashes the
 * same eight, turning the type into its name first. toString shows only the name.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 字段信息类。
 * <p>
 * 字段信息类用于记载字段的名称、类型等信息。 <br>
 *
 */

public class FieldInfo implements Serializable {
	/**
	 * 版本号。 <br>
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the localized error message that the copy constructor uses.
	 */
	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

	/**
	 * 字段名称。 <br>
	 */
	public String name;

	/**
	 * 字段标题。 <br>
	 */
	public String caption;

	/**
	 * 字段类型。 <br>
	 * @see FieldType
	 */
	public FieldType type;

	/**
	 * 字段默认值。 <br>
	 */
	public String defaultValue;

	/**
	 * 字段值的最大长度。 <br>
	 */
	public int maxLength;

	/**
	 * 字段值是否必需。 <br>
	 */
	public boolean isRequired;

	/**
	 * 字段是否允许字符串长度为零。 <br>
	 */
	public boolean isZeroLengthAllowed;

	/**
	 * 是否为系统字段。 <br>
	 */
	public boolean isSystemField;

	/**
	 * 默认构造函数
	 */
	public FieldInfo() {
	}

	/**
	 * 复制构造函数
	 *
	 * @param fieldInfo 需要进行复制的 {@link FieldInfo}
	 */
	public FieldInfo(FieldInfo fieldInfo) {
		if (null == fieldInfo) {
			// The message comes from the commontypes resource under the constructor.argument.null
			// key, with this class name as its argument.
			throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", FieldInfo.class.getName()));
		}

		// Every field is a primitive, a String or an enum, so plain assignment gives a copy that
		// does not depend on the source.
		this.name = fieldInfo.name;
		this.type = fieldInfo.type;
		this.caption = fieldInfo.caption;
		this.defaultValue = fieldInfo.defaultValue;
		this.maxLength = fieldInfo.maxLength;
		this.isRequired = fieldInfo.isRequired;
		this.isZeroLengthAllowed = fieldInfo.isZeroLengthAllowed;
		this.isSystemField = fieldInfo.isSystemField;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// The instanceof check lets a subclass instance match if all eight fields agree.
		if (!(obj instanceof FieldInfo)) {
			return false;
		}
		FieldInfo info = (FieldInfo) obj;
		return new EqualsBuilder().append(this.name, info.name).append(this.type, info.type).append(this.caption, info.caption)
				.append(this.defaultValue, info.defaultValue).append(this.maxLength, info.maxLength).append(this.isRequired, info.isRequired)
				.append(this.isZeroLengthAllowed, info.isZeroLengthAllowed).append(this.isSystemField, info.isSystemField).isEquals();
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. The type is added separately below.
		HashCodeBuilder builder = new HashCodeBuilder(3, 5).append(this.name).append(this.caption).append(this.defaultValue).append(this.maxLength)
				.append(this.isRequired).append(this.isZeroLengthAllowed).append(this.isSystemField);
		if (null != this.type) {
			// Hashes the enum's name rather than the constant, so the value is the same on every
			// JVM run instead of depending on identity hash codes.
			builder.append(this.type.name());
		} else {
			// A null type hashes as the string "null". No enum constant can carry that name, so it
			// stays distinct from every set type.
			builder.append("null");
		}
		return builder.toHashCode();
	}

	@Override
	public String toString() {
		// Returns null when no name is set.
		return this.name;
	}
}
