/*
 * Holds load figures for a cluster: thresholds for access count and access time, plus the current
 * count, average time and active member count. When an instance is built, the thresholds can be
 * overridden by JVM system properties. Equality and hashing look only at currentCount and
 * averageTime.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * 集群状态信息。
 * 
 */
public class ClusterStatus {

  /**
   * 最大访问数量，默认为 200。
   */
  public int maxCount = 200;

  /**
   * 最小访问数量，默认为 0。
   */
  public int minCount = 0;

  /**
   * 当前访问次数。
   */
  public int currentCount;

  /**
   * 最大访问时间，默认为 2000。
   */
  public long maxTime = 2000;

  /**
   * 最小访问时间，默认为 0。
   */
  public long minTime = 0;

  /**
   * 平均访问时间。
   */
  public long averageTime;

  /**
   * 活动成员数。
   */
  public int activeMemberCount;

  public ClusterStatus() {
		// Integer.getInteger reads a system property, for example -DmaxCountThreshold=500. It
		// falls back to the default given here when the property is absent or not a valid integer,
		// and either way it overrides the field initializers.
		this.maxCount = Integer.getInteger("maxCountThreshold", 200);
		this.minCount = Integer.getInteger("minCountThreshold", 0);
		// The time thresholds are read as int and widened to long, so a property cannot set a
		// value outside the int range.
		this.maxTime = Integer.getInteger("maxTimeThreshold", 2000);
		this.minTime = Integer.getInteger("minTimeThreshold", 0);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    return isSuperEqual(obj) && fieldsEqual(obj);
  }

  private boolean isSuperEqual(Object obj) {
    // ClusterStatus extends Object directly, so this is always true and Object's identity-based
    // equals is never consulted.
    return ClusterStatus.class.getSuperclass().equals(Object.class)
        || super.equals(obj);
  }

  private boolean fieldsEqual(Object obj) {
    ClusterStatus other = null;
    if (obj instanceof ClusterStatus) {
      other = (ClusterStatus) obj;
    } else {
      return false;
    }
    EqualsBuilder builder = new EqualsBuilder();
    // Thresholds and activeMemberCount are ignored: two instances with the same currentCount and
    // averageTime are equal.
    builder.append(this.currentCount, other.currentCount);
    builder.append(this.averageTime, other.averageTime);
    return builder.isEquals();
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares.
    HashCodeBuilder builder = new HashCodeBuilder(1306191427, 1306191429);
    builder.append(this.currentCount);
    builder.append(this.averageTime);
    return builder.toHashCode();
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this,
        ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
