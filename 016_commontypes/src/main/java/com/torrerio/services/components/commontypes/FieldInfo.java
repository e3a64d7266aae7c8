package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * FieldInfo 类用于描述字段的信息。
 * </p>
 */
public class FieldInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();	

	/**
	 * @fieldof FieldInfo
	 * @type String
	 * @description 字段名称，不能包含非法字符。
	 */
	public String name;
	/**
	 * @fieldof FieldInfo
	 * @type String
	 * @description 字段标题。
	 */
	public String caption;
	/**
	 * @fieldof FieldInfo
	 * @type FieldType
	 * @description 字段类型，字段类型取值见 FieldType。
	 */
	public FieldType type;
	/**
	 * @fieldof FieldInfo
	 * @type String
	 * @description 字段的默认值。
	 */
	public String defaultValue;
	/**
	 * @fieldof FieldInfo
	 * @type int
	 * @description 字段最大长度，仅用于字符型字段。
	 */
	public int maxLength;
	/**
	 * @fieldof FieldInfo
	 * @type boolean
	 * @description 判断是否为必填字段。
	 * @default false
	 */
	public boolean isRequired;
	/**
	 * @fieldof FieldInfo
	 * @type boolean
	 * @description 判断是否可为空。
	 * @default false
	 */
	public boolean isZeroLengthAllowed;
	/**
	 * @fieldof FieldInfo
	 * @type boolean
	 * @description 判断是否为系统字段。
	 * @default false
	 */
	public boolean isSystemField;

	/**
	 * 无参构造函数。
	 */
	public FieldInfo() {

	}

	/**
	 * 复制构造函数。
	 * 
	 * @param fieldInfo 需要赋值的 FieldInfo 对象。
	 */
	public FieldInfo(FieldInfo fieldInfo) {
		// A null source is rejected with a localized message naming this class.
		if (fieldInfo == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", FieldInfo.class.getName()));
        }
		// All fields are strings, an enum or primitives, so plain assignment gives an independent
		// copy.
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
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof FieldInfo)) {
			return false;
		}
		FieldInfo fieldInfo = (FieldInfo) obj;
		// type is compared by reference, which suffices because enum constants are singletons.
		return new EqualsBuilder().append(this.name, fieldInfo.name).append(this.type, fieldInfo.type)
				.append(this.caption, fieldInfo.caption).append(this.defaultValue, fieldInfo.defaultValue)
				.append(this.maxLength, fieldInfo.maxLength).append(this.isRequired, fieldInfo.isRequired)
				.append(this.isZeroLengthAllowed, fieldInfo.isZeroLengthAllowed)
				.append(this.isSystemField, fieldInfo.isSystemField).isEquals();
	}

	/**
     * @methodof FieldInfo
     * @return int.
     * @description 获取 FieldInfo 对象的 HASH 序列号。
     */
	@Override
	public int hashCode() {
		// 3 and 5 are nonzero odd numbers, as HashCodeBuilder requires.
		final int initialNonZeroOddNumber = 3;
        final int multiplierNonZeroOddNumber = 5;
		HashCodeBuilder hcb = new HashCodeBuilder(initialNonZeroOddNumber, multiplierNonZeroOddNumber)
				.append(this.name).append(this.caption).append(this.defaultValue)
				.append(this.maxLength).append(this.isRequired)
				.append(this.isZeroLengthAllowed).append(this.isSystemField);
		// The enum's name is hashed instead of the constant, because an enum's own hashCode is
		// identity-based and can differ between JVM runs. A null type hashes as the text "null".
		if (this.type != null) {
			hcb.append(this.type.name());
		} else {
			hcb.append("null");
		}
		return hcb.toHashCode();
	}

	/**
	 * 返回字段类（FieldInfo 类）的字段名。
	 */
	@Override
	public String toString() {
		// Returns only the field name, which may be null.
		return this.name;
	}

}
