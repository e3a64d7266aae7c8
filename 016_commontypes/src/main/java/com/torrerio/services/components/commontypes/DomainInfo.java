/*
 * Describes a field domain: its name, description, domain type, the field it applies to and that
 * field's value type. equals compares all five fields. hashCode hashes each of them, skipping
 * type, fieldName and valueType when they are null.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DomainInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  public String name;

  public String description;

  public DomainType type;

  public String fieldName;

  public FieldType valueType;

  /**
   * The domain type is not among the arguments, so it stays null until it is set directly.
   */
  public DomainInfo(String desc, String name, String fieldName, FieldType valueType)
  {
    this.description = desc;
    this.name = name;
    this.fieldName = fieldName;
    this.valueType = valueType;
  }

  public DomainInfo() {
  }

  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof DomainInfo)) {
      return false;
    }
    DomainInfo other = (DomainInfo)obj;
    EqualsBuilder eb = new EqualsBuilder();
    eb.append(this.description, other.description);
    eb.append(this.name, other.name);
    eb.append(this.fieldName, other.fieldName);
    eb.append(this.type, other.type);
    eb.append(this.valueType, other.valueType);

    return eb.isEquals();
  }

  public int hashCode() {
    // name and description are appended even when null, since HashCodeBuilder accepts null values.
    HashCodeBuilder builder = new HashCodeBuilder(3, 5).append(this.name);
    if (this.type != null) {
      // The type enters by name(), whose String hash is the same in every JVM run.
      builder.append(this.type.name());
    }
    if (this.fieldName != null) {
      builder.append(this.fieldName);
    }
    if (this.valueType != null) {
      builder.append(this.valueType.hashCode());
    }
    builder.append(this.description);
    return builder.toHashCode();
  }
}
