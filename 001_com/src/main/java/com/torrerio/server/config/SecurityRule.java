/*
 * Named rule that owns an array of access matchers. The copy constructor deep-copies that array by
 * calling each element's copy, so a copy never shares matcher objects with its source. Equality
 * and hash cover id, name and the matchers element by element.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** 
 * 安全访问规则类
 * 
 * <p>
 * 由一组访问限定条件（AccessMatcher）组成，例如 ClientIPMatcher、RequestHostMatcher、InstanceNameMatcher。
 * 
 */
public class SecurityRule {
  /**
   * 访问拦截规则的标识符
   */
  public String id;

  /**
   * 访问限定规则的别名
   */
  public String name;

  /**
   * 访问限定条件数组
   */
  public AccessMatcher[] matchers;

  /**
   * 默认构造函数。
   */
  public SecurityRule() {
    super();
  }

  /**
   * 复制当前对象。
   * 
   * @return 复制得到的 <code>SecurityRule</code>。
   */
  public SecurityRule copy() {
    return new SecurityRule(this);
  }

  /**
   * 通过复制其他 <code>SecurityRule</code> 实例构造一个新的实例。
   */
  public SecurityRule(SecurityRule other) {
    // A null source is rejected with IllegalArgumentException.
    if (other == null) {
      throw new IllegalArgumentException();
    }
    this.id = other.id;
    this.name = other.name;
    // A null array stays null and a null slot stays null. Every other element is replaced by its
    // own copy, so editing a copied matcher leaves the source rule unchanged.
    if (other.matchers != null) {
      this.matchers = new AccessMatcher[other.matchers.length];
      for (int i = 0; i < this.matchers.length; i++) {
        if (other.matchers[i] != null) {
          this.matchers[i] = other.matchers[i].copy();
        }
      }
    }
  }

  /**
   * 比较两个对象是否相等。
   */
  @Override
  public boolean equals(Object obj) {
    return (obj == this) || (this.equalsSuper(obj) && this.equalsFields(obj));
  }

  private boolean equalsSuper(Object obj) {
    // Always true, since the superclass is Object; only the fields decide equality.
    return (SecurityRule.class.getSuperclass().equals(Object.class) || super.equals(obj));
  }

  private boolean equalsFields(Object obj) {
    if (!(obj instanceof SecurityRule)) {
      return false;
    }
    SecurityRule other = (SecurityRule) obj;
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(this.id, other.id);
    builder.append(this.name, other.name);
    // EqualsBuilder compares arrays element by element through each matcher's equals. Two rules
    // with the same id and name, each holding one ClientIPMatcher with the same IP and flag, are
    // therefore equal even though the arrays are distinct objects.
    builder.append(this.matchers, other.matchers);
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
    builder.append(this.id);
    builder.append(this.name);
    // HashCodeBuilder walks the array's elements, so the hash agrees with the element-wise equals
    // above.
    builder.append(this.matchers);
    return builder.toHashCode();
  }
}
