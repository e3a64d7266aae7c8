/*
 * Describes one field of a dataset: its name, caption, type, default value, maximum length and
 * three flags. The copy constructor, equals and hashCode each cover all eight of these fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 字段类描述了字段名、字段别名、字段类型、字段默认值等。
 * 
 */
public class FieldInfo implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Source of the localized text for the null-argument error in the copy constructor.
   */
  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

  /**
   * 字段的名称。
   */
  public String name;

  /**
   * 字段的别名。
   */
  public String caption;

  /**
   * 字段的类型。
   */
  public FieldType type;

  /**
   * 字段的默认值。
   */
  public String defaultValue;

  /**
   * 字段的最大长度。
   */
  public int maxLength;

  /**
   * 字段值是否必填。
   */
  public boolean isRequired;

  /**
   * 字段值是否允许为空字符串。
   */
  public boolean isZeroLengthAllowed;

  /**
   * 字段是否为系统字段。
   */
  public boolean isSystemField;

  /**
   * 字段信息类无参构造函数。
   */
  public FieldInfo() {}

  /**
   * 字段信息类的复制构造函数。
   * 
   * @param other {@link FieldInfo}
   */
  public FieldInfo(FieldInfo other) {
    if (other == null) {
      // The message is looked up by key with the class name as its argument, and the constructor
      // fails before anything is copied.
      String message = RESOURCE.getMessage("constructor.argument.null", FieldInfo.class.getName());
      throw new IllegalArgumentException(message);
    }
    this.name = other.name;
    this.type = other.type;
    this.caption = other.caption;
    this.defaultValue = other.defaultValue;
    this.maxLength = other.maxLength;
    this.isRequired = other.isRequired;
    this.isZeroLengthAllowed = other.isZeroLengthAllowed;
    this.isSystemField = other.isSystemField;
  }

  @Override
  public boolean equals(Object obj) {
    if (null == obj) {
      return false;
    } else if (obj == this) {
      return true;
    } else if (!(obj instanceof FieldInfo)) {
      return false;
    }
    FieldInfo other = (FieldInfo) obj;
    EqualsBuilder builder = new EqualsBuilder();
    // All eight fields must match. type is compared with FieldType's equals, while hashCode uses
    // its name().
    builder.append(this.name, other.name);
    builder.append(this.type, other.type);
    builder.append(this.caption, other.caption);
    builder.append(this.defaultValue, other.defaultValue);
    builder.append(this.maxLength, other.maxLength);
    builder.append(this.isRequired, other.isRequired);
    builder.append(this.isZeroLengthAllowed, other.isZeroLengthAllowed);
    builder.append(this.isSystemField, other.isSystemField);
    return builder.isEquals();
  }

  @Override
  public int hashCode() {
    // The initial value 3 and multiplier 5 feed every field except type, which is appended last.
    HashCodeBuilder builder = new HashCodeBuilder(3, 5).append(name).append(caption)
        .append(defaultValue).append(maxLength).append(isRequired).append(isZeroLengthAllowed)
        .append(isSystemField);
    // type is hashed through its name() string, so the hash does not depend on the type object's
    // own hashCode. A null type is hashed as the string "null", the same as a type whose name()
    // returns "null".
    if (null != this.type) {
      builder.append(this.type.name());
    } else {
      builder.append("null");
    }
    return builder.toHashCode();
  }

}
