/*
 * Access condition that carries a client IP string. It copies itself with the base flag and adds
 * clientIP to the base's equality and hash.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** 
 * 客户端IP访问匹配器
 *
 */
public class ClientIPMatcher extends AccessMatcher {
  public String clientIP;


  public ClientIPMatcher() {
    super();
  }


  @Override
  public AccessMatcher copy() {
    return new ClientIPMatcher(this);
  }


  public ClientIPMatcher(ClientIPMatcher other) {
    // The base constructor copies acceptOnMatch; a null other fails there with
    // NullPointerException.
    super(other);
    this.clientIP = other.clientIP;
  }


  @Override
  public boolean equals(Object obj) {
    return (obj == this) || (this.equalsSuper(obj) && this.equalsFields(obj));
  }


  private boolean equalsSuper(Object obj) {
    // The superclass is AccessMatcher, so super.equals always runs and requires equal
    // acceptOnMatch before clientIP is compared.
    return (ClientIPMatcher.class.getSuperclass().equals(Object.class) || super.equals(obj));
  }


  private boolean equalsFields(Object obj) {
    // Any object that is not a ClientIPMatcher is unequal, even another AccessMatcher with the
    // same flag.
    if (!(obj instanceof ClientIPMatcher)) {
      return false;
    }
    ClientIPMatcher other = (ClientIPMatcher) obj;
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(this.clientIP, other.clientIP);
    return builder.isEquals();
  }


  @Override
  public int hashCode() {
    int initialNonZeroOddNumber = 1185;
    int multiplierNonZeroOddNumber = 1187;
    HashCodeBuilder builder = new HashCodeBuilder(initialNonZeroOddNumber,
        multiplierNonZeroOddNumber);
    // Adding the base hash keeps the hash consistent with equals, which also depends on
    // acceptOnMatch.
    builder.append(super.hashCode());
    builder.append(this.clientIP);
    return builder.toHashCode();
  }
}
