/*
 * Mutable holder for an administrator name and password, with a null-rejecting copy constructor
 * and value-based equals and hashCode over both fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 安全配置中的管理员设置类。
 */

public class AdminSetting {
  /**
   * 管理员名称
   */
  public String userName;

  /**
   * 管理员密码
   */
  public String password;

  /**
   * 复制当前对象。
   * 
   * @return 复制得到的 <code>AdminSetting</code>。
   */
  public AdminSetting copy() {
    return new AdminSetting(this);
  }

  /**
   * 默认构造函数。
   */
  public AdminSetting() {
  }

  /**
   * 通过复制其他 <code>AdminSetting</code> 实例来构造一个新的实例。
   */
  public AdminSetting(AdminSetting other) {
    // A null source fails fast with IllegalArgumentException instead of a later
    // NullPointerException.
    if (other == null) {
      throw new IllegalArgumentException();
    }
    userName = other.userName;
    password = other.password;
  }

  /**
   * 比较两个对象是否相等。
   */
  @Override
  public boolean equals(Object obj) {
    return (obj == this) || (this.equalsSuper(obj) && this.equalsFields(obj));
  }

  private boolean equalsSuper(Object obj) {
    // The superclass is Object, so this is always true and identity-based Object.equals is never
    // consulted.
    return (AdminSetting.class.getSuperclass().equals(Object.class) || super.equals(obj));
  }

  private boolean equalsFields(Object obj) {
    if (!(obj instanceof AdminSetting)) {
      return false;
    }
    AdminSetting other = (AdminSetting) obj;
    // EqualsBuilder compares each pair null-safely, so two settings with null userName and equal
    // passwords are equal.
    EqualsBuilder builder = new EqualsBuilder();
    builder.append(this.userName, other.userName);
    builder.append(this.password, other.password);
    return builder.isEquals();
  }

  /**
   * 获取当前类实例的哈希码。
   */
  @Override
  public int hashCode() {
    // These odd seeds are shared with the other config classes; changing them changes hash values
    // but not equality.
    int initialNonZeroOddNumber = 1185;
    int multiplierNonZeroOddNumber = 1187;
    HashCodeBuilder builder = new HashCodeBuilder(initialNonZeroOddNumber,
            multiplierNonZeroOddNumber);
    builder.append(this.userName);
    builder.append(this.password);
    return builder.toHashCode();
  }
}
