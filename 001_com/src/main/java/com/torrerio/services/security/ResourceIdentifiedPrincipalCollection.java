/*
 * Wraps a PrincipalCollection together with a set of resource ids and delegates every
 * PrincipalCollection method to the wrapped instance. This lets resource ids travel through Shiro
 * authorization calls that accept only a PrincipalCollection, and the realm reads them back with
 * getResourceIds. Equality and hash code cover both the wrapped principals and the ids.
 */
package com.torrerio.services.security;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.shiro.subject.PrincipalCollection;

public class ResourceIdentifiedPrincipalCollection implements PrincipalCollection {
  
  private static final long serialVersionUID = 973420642453192202L;
  
  private Set<String> resourceIds;

  private PrincipalCollection principal;

  /**
   * @param principal 代理对象
   * @param resourceIds 资源主键
   */
  public ResourceIdentifiedPrincipalCollection(PrincipalCollection principal, Set<String> resourceIds) {
    this.principal = principal;
    // The ids are copied and made unmodifiable, so later changes to the caller's set do not affect
    // this wrapper.
    this.resourceIds = Collections.unmodifiableSet(new HashSet<>(resourceIds));
  }

  public Set<String> getResourceIds() {
    // Returns a fresh mutable copy on each call, so changing it leaves the stored ids untouched.
    return Sets.newHashSet(resourceIds);
  }

  @Override
  public Iterator iterator() {
    return principal.iterator();
  }

  @Override
  public Object getPrimaryPrincipal() {
    return principal.getPrimaryPrincipal();
  }

  @Override
  public <T> T oneByType(Class<T> type) {
    return principal.oneByType(type);
  }

  @Override
  public <T> Collection<T> byType(Class<T> type) {
    return principal.byType(type);
  }

  @Override
  public List asList() {
    return principal.asList();
  }

  @Override
  public Set asSet() {
    return principal.asSet();
  }

  @Override
  public Collection fromRealm(String realmName) {
    return principal.fromRealm(realmName);
  }

  @Override
  public Set<String> getRealmNames() {
    return principal.getRealmNames();
  }

  @Override
  public boolean isEmpty() {
    return principal.isEmpty();
  }


  @Override
  public boolean equals(Object obj) {
    // Only another wrapper can be equal; a plain PrincipalCollection with the same principals is
    // not.
    if(!(obj instanceof ResourceIdentifiedPrincipalCollection)) {
      return false;
    }
    ResourceIdentifiedPrincipalCollection that = (ResourceIdentifiedPrincipalCollection) obj;
    EqualsBuilder equalsBuilder = new EqualsBuilder();
    equalsBuilder.append(this.principal, that.principal);
    equalsBuilder.append(this.resourceIds, that.resourceIds);
    return equalsBuilder.isEquals();
  }

  @Override
  public int hashCode() {
    // HashCodeBuilder requires both seed values to be odd. Hashing the principal and the ids keeps
    // the hash consistent with equals.
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1407151631, 1407151633);
    hashCodeBuilder.append(principal);
    hashCodeBuilder.append(resourceIds);
    return hashCodeBuilder.toHashCode();
  }
}
