/*
 * Access condition that carries a request Host value. It copies itself with the base flag, and its
 * equality and hash combine acceptOnMatch with requestHost.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** 
 * 客户端请求 Host 访问匹配器
 *
 */
public class RequestHostMatcher extends AccessMatcher {
  public String requestHost;


  public RequestHostMatcher() {
    super();
  }


  @Override
  public RequestHostMatcher copy() {
    // Returns RequestHostMatcher directly, which still satisfies the abstract copy contract.
    return new RequestHostMatcher(this);
  }


  public RequestHostMatcher(RequestHostMatcher other) {
    // The base constructor copies acceptOnMatch; a null other throws NullPointerException there.
    super(other);
    this.requestHost = other.requestHost;
  }


  @Override
  public boolean equals(Object obj) {
    return (obj == this) || (this.equalsSuper(obj) && this.equalsFields(obj));
  }


  private boolean equalsSuper(Object obj) {
    // The superclass is AccessMatcher, so its acceptOnMatch check always runs before requestHost
    // is compared.
    return (RequestHostMatcher.class.getSuperclass().equals(Object.class) || super.equals(obj));
  }


  private boolean equalsFields(Object obj) {
    if (!(obj instanceof RequestHostMatcher)) {
      return false;
    }
    RequestHostMatcher other = (RequestHostMatcher) obj;
    EqualsBuilder builder = new EqualsBuilder();
    // Compared null-safely; for example, both null with equal flags counts as equal.
    builder.append(this.requestHost, other.requestHost);
    return builder.isEquals();
  }


  @Override
  public int hashCode() {
    int initialNonZeroOddNumber = 1185;
    int multiplierNonZeroOddNumber = 1187;
    HashCodeBuilder builder = new HashCodeBuilder(initialNonZeroOddNumber,
        multiplierNonZeroOddNumber);
    // The base hash goes in first so the hash tracks both fields that equals checks.
    builder.append(super.hashCode());
    builder.append(this.requestHost);
    return builder.toHashCode();
  }
}
