/*
 * Shiro realm base that carries resource ids from the permissions being checked to the subclass
 * that builds authorization info. Each check method collects ids from any ResourceIdentifier
 * permissions through withResourceIds, wraps the principals with those ids, and hands the wrapper
 * to the usual AuthorizingRealm logic. When that logic asks for authorization info, the final
 * doGetAuthorizationInfo unwraps the ids and calls the abstract two-argument version, so a
 * subclass sees which resources the check concerns.
 */
package com.torrerio.services.security;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

public abstract class ResourceIdentifiedPermissionAuthorizingRealm extends AuthorizingRealm {

  @Override
  public void checkPermission(PrincipalCollection principal, final Permission permission) throws AuthorizationException {
    // checkPermission 无法批量判断权限,如果需要效率可使用 checkPermissions
    super.checkPermission(withResourceIds(principal, permission), permission);
  }

  static PrincipalCollection withResourceIds(PrincipalCollection principal, Permission... permissions) {
    // Varargs form used by the single-permission checks.
    return withResourceIds(principal, Arrays.asList(permissions));
  }

  @Override
  public void checkPermissions(PrincipalCollection principal, final Collection<Permission> permissions) throws AuthorizationException {
    super.checkPermissions(withResourceIds(principal, permissions), permissions);
  }


  static PrincipalCollection withResourceIds(PrincipalCollection principal, Collection<Permission> permissions) {

    final Set<String> resourceIds = new HashSet<>(permissions.size());
    // 收集资源主键
    for (final Permission permission : permissions) {
      if (permission instanceof ResourceIdentifier) {
        String resourceId = ((ResourceIdentifier) permission).getResourceId();
        // An empty id adds nothing. Otherwise StringUtils.split breaks the id on ',' and drops
        // empty pieces, so "7,,9" adds 7 and 9.
        if (StringUtils.isEmpty(resourceId)) {
          continue;
        }
        // 允许多个主键
        resourceIds.addAll(Arrays.asList(StringUtils.split(resourceId, ',')));
      }
    }
    // With no ids the original principals pass through unwrapped, so doGetAuthorizationInfo then
    // receives an empty set.
    return resourceIds.isEmpty() ? principal : new ResourceIdentifiedPrincipalCollection(principal, resourceIds);
  }

  @Override
  public boolean[] isPermitted(PrincipalCollection subjectPrincipal, List<Permission> permissions) {
    return super.isPermitted(withResourceIds(subjectPrincipal, permissions), permissions);
  }

  @Override
  public boolean isPermitted(PrincipalCollection subjectPrincipal, Permission permission) {
    return super.isPermitted(withResourceIds(subjectPrincipal, permission), permission);
  }

  @Override
  public boolean isPermittedAll(PrincipalCollection subjectPrincipal, Collection<Permission> permissions) {
    return super.isPermittedAll(withResourceIds(subjectPrincipal, permissions), permissions);
  }

  /**
   * 由于该方法是 {@link AuthorizingRealm} 的模板方法, 因此无法向上传递资源主键值
   * 资源主键可从 principals 获取, 创建一个 {@link #doGetAuthorizationInfo(org.apache.shiro.subject.PrincipalCollection, java.util.Set)} 方法,
   * 传递参数资源主键
   */
  @Override
  protected final AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
    // Principals that were not wrapped, as in checks without ResourceIdentifier permissions, give
    // an empty id set.
    Set<String> resourceIds = Collections.emptySet();
    if (principals instanceof ResourceIdentifiedPrincipalCollection) {
      resourceIds = ((ResourceIdentifiedPrincipalCollection) principals).getResourceIds();
    }
    return doGetAuthorizationInfo(principals, resourceIds);
  }

  protected abstract AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds);

}
