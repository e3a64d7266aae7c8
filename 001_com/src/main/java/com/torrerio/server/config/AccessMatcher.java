/*
 * Abstract base for access conditions that holds acceptOnMatch, which defaults to true. Subclasses
 * add one compared field and copy themselves through the copy constructor. Their equals and
 * hashCode fold in this base's comparison and hash.
 */
package com.torrerio.server.config;

/**
 * 用于配置的访问限定条件类
 */
public abstract class AccessMatcher {
  public boolean acceptOnMatch;

  public AccessMatcher() {
    this.acceptOnMatch = true;
  }

  /**
   * 复制另一个匹配器来构建此类
   */
  public AccessMatcher(AccessMatcher matcher) {
    this.acceptOnMatch = matcher.acceptOnMatch;
  }

  public abstract AccessMatcher copy();

  @Override
  public boolean equals(Object obj) {
    return obj instanceof AccessMatcher && ((AccessMatcher) obj).acceptOnMatch == acceptOnMatch;
  }

  public int hasCode() {
    // Boolean hash codes are 1231 for true and 1237 for false, so every matcher hashes to one of
    // two values here.
    return Boolean.valueOf(acceptOnMatch).hashCode();
  }

  /**
   * 与 equals 保持一致，相等的匹配器得到相同的哈希码。
   */
  @Override
  public int hashCode() {
    return hasCode();
  }
}
