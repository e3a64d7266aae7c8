/*
 * Access condition that carries a service instance name. It copies itself along with the base
 * flag. Its equality and hash combine acceptOnMatch with instanceName.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** 
 * 服务实例访问匹配器
 *
 */
public class InstanceNameMatcher extends AccessMatcher {
  public String instanceName;


  public InstanceNameMatcher() {
    super();
  }


  /**
   * The covariant return type lets callers copy without a cast; the result is still usable
   * wherever an AccessMatcher copy is expected.
   */
  @Override
  public InstanceNameMatcher copy() {
    return new InstanceNameMatcher(this);
  }


  public InstanceNameMatcher(InstanceNameMatcher other) {
    // acceptOnMatch comes from the base copy constructor; a null other fails there with
    // NullPointerException.
    super(other);
    this.instanceName = other.instanceName;
  }


  @Override
  public boolean equals(Object obj) {
    return (obj == this) || (this.equalsSuper(obj) && this.equalsFields(obj));
  }


  private boolean equalsSuper(Object obj) {
    // Because the superclass is AccessMatcher, the acceptOnMatch comparison always runs first.
    return (InstanceNameMatcher.class.getSuperclass().equals(Object.class) || super.equals(obj));
  }


  private boolean equalsFields(Object obj) {
    if (!(obj instanceof InstanceNameMatcher)) {
      return false;
    }
    InstanceNameMatcher other = (InstanceNameMatcher) obj;
    EqualsBuilder builder = new EqualsBuilder();
    // A null-safe compare, so two matchers with null instanceName and the same flag are equal.
    builder.append(this.instanceName, other.instanceName);
    return builder.isEquals();
  }


  @Override
  public int hashCode() {
    int initialNonZeroOddNumber = 1185;
    int multiplierNonZeroOddNumber = 1187;
    HashCodeBuilder builder = new HashCodeBuilder(initialNonZeroOddNumber,
        multiplierNonZeroOddNumber);
    // The base hash is included so that equal matchers, which share acceptOnMatch, get equal
    // hashes.
    builder.append(super.hashCode());
    builder.append(this.instanceName);
    return builder.toHashCode();
  }
}
