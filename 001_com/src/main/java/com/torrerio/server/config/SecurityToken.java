/*
 * Value object for an access token: id, name, a numeric expire and the id of the rule it refers
 * to. It has a null-rejecting copy constructor, and its equals and hashCode cover all four fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * SecurityToken 用于访问服务的 Token
 */
public class SecurityToken {
  /**
   * Token 的唯一标识符
   */
  public String id;
  /**
   * Token 的别名
   */
  public String name;
  /**
   * Token 的有效期
   */
  public long expire;
  /**
   * Token 的安全认证规则标识符
   */
  public String ruleId;

  /**
   * 默认构造方法
   */
  public SecurityToken() {
    super();
  }

  /**
   * 复制当前对象。
   * 
   * @return 复制得到的 <code>SecurityToken</code>。
   */
  public SecurityToken copy() {
    return new SecurityToken(this);
  }

  /**
   * 通过复制其他 <code>SecurityToken</code> 实例来构造一个新的实例。
   */
  public SecurityToken(SecurityToken other) {
    // Copying from null throws IllegalArgumentException rather than leaving a half-filled token.
    if (other == null) {
      throw new IllegalArgumentException();
    }
    this.id = other.id;
    this.name = other.name;
    // A primitive long, so it defaults to 0 on a new token and is copied by value.
    this.expire = other.expire;
    this.ruleId = other.ruleId;
  }

  /**
   * 比较两个对象是否相等。
   */
  @Override
  public boolean equals(Object obj) {
    return (obj == this) || (this.equalsSuper(obj) && this.equalsFields(obj));
  }

  private boolean equalsSuper(Object obj) {
    // The superclass is Object, so this always yields true and equality rests on equalsFields
    // alone.
    return (SecurityToken.class.getSuperclass().equals(Object.class) || super.equals(obj));
  }

  private boolean equalsFields(Object obj) {
    if (!(obj instanceof SecurityToken)) {
      return false;
    }
    SecurityToken other = (SecurityToken) obj;
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(this.id, other.id);
    builder.append(this.name, other.name);
    // expire is compared as a number, so tokens differing only in expire are unequal.
    builder.append(this.expire, other.expire);
    builder.append(this.ruleId, other.ruleId);
    return builder.isEquals();
  }

  /**
   * 获取当前类实例的哈希码。
   */
  @Override
  public int hashCode() {
    int initialNonZeroOddNumber = 1185;
    int multiplierNonZeroOddNumber = 1187;
    HashCodeBuilder builder = new HashCodeBuilder(initialNonZeroOddNumber,
        multiplierNonZeroOddNumber);
    // The fields go in the same order as in equals, so equal tokens always hash alike.
    builder.append(this.id);
    builder.append(this.name);
    builder.append(this.expire);
    builder.append(this.ruleId);
    return builder.toHashCode();
  }
}
