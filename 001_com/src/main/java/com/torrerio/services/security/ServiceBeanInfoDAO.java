/*
 * Stores and queries service access rules as rows of one SQL permissions table. Each row links a
 * prefixed principal (USER^, GROUP^ or ROLE^ plus a name) to a resource, a resource-type code, a
 * numeric permission and a permission string. Read methods run their SQL inside callWithReadLock
 * and write methods inside callWithWriteLock; both share one read-write lock and open a fresh
 * connection from the data source per call. Each write commits, then re-reads the instances open
 * to ROLE^EVERYONE into publicServiceNames and fires the modified-listener delegate. Nested
 * callable classes turn query rows back into RolePermissions and AuthorizeSetting objects.
 * setDataSource must run before the other calls, since it assigns the data source they all use.
 */
package com.torrerio.services.security;

import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @see ServiceBeanPermissionDAO
 */
public class ServiceBeanInfoDAO implements ServiceBeanPermissionDAO {

  /**
   * Prepended to interface names before getSpelling builds the permission strings that
   * renameInterface rewrites.
   */
  private static final String interfacePrefix = "interface^";

  /**
   * Prepended to component names before getSpelling builds the permission strings that
   * renameComponent rewrites.
   */
  private static final String componentPrefix = "component^";

  /**
   * The %s is replaced by placeholders(n), giving one ? per principal so each principal is bound
   * as a parameter rather than pasted into the SQL.
   */
  private static final String selectShiroPermissionsSql = "select shiropermission from permissions where principal in (%s)";

  /**
   * Single-principal form, used for the ROLE^SYSTEM_INTERFACE_VIEW lookup made for holders of the
   * publish permission.
   */
  private static final String selectShiroPermissionSql = "select shiropermission from permissions where principal = ?;";

  /**
   * Reads role rows (principaltype 2) of resource types 3, 7 and 8 only, the three types
   * ResolvingRolePermission turns into component, instance and publish settings.
   */
  private static final String selectRolePermissionsSql = "select permission,resource,principal,resourcetype from permissions where principal in (%s) and principaltype = 2 and resourcetype in (3, 7, 8) ;";

  private static final String insertPermissionSql = "insert into permissions (principal, permission, shiropermission, resource, resourcetype, principaltype) values(?, ?, ?, ?, ?, ?);";

  /**
   * Rewrites type-7 grants held by ROLE^EVERYONE to ROLE^USER for the listed resources;
   * setRolePermissions applies it to instances a role was denied.
   */
  private static final String updateEveryoneToUserSql = "update permissions set principal = 'ROLE^USER' where resource in (%s)  and principal = 'ROLE^EVERYONE' and resourcetype = 7 and principaltype = 2;";

  private static final String deleteByResourceTypeSql = "delete from permissions where resourcetype = ? and resource in (%s);";

  /**
   * Deletes a role's rows of types 3, 5, 7 and 8 only, so rows of other types for the same role
   * survive setRolePermissions.
   */
  private static final String deleteByPrincipalSql = "delete from permissions where resourcetype in (3, 5, 7, 8) and principaltype = 2 and principal = ?;";

  private static final String deleteByResourceSql = "delete from permissions where resource = ? and resourcetype= ?;";

  /**
   * The resource column and the permission string change together, and only where both old values
   * and the type all match.
   */
  private static final String updateResourceSql = "update permissions set resource = ?, shiropermission = ? where resource = ? and shiropermission = ? and resourcetype = ?;";

  /**
   * Removes every row of the listed principals, whatever the resource type.
   */
  private static final String deletePrincipalsSql = "delete from permissions where principal in (%s);";

  /**
   * The bitwise test keeps rows whose permission has its lowest bit set, so EVERYONE rows without
   * that bit do not count as public.
   */
  private static final String selectEveryonePublicResourcesSql = "select resource from permissions where resourcetype = 7 and principal = 'ROLE^EVERYONE' and permission & 1;";

  private static final String selectAuthorizeSettingsSql = "select permission,principal,resource from permissions where resourcetype = 7;";

  /**
   * Principal whose permission strings are added for any non-publisher caller already holding the
   * plain publish permission.
   */
  private static final Set<String> systemInterfaceViewPrincipals = new HashSet<String>(Arrays.asList(new String[] {
      "ROLE^SYSTEM_INTERFACE_VIEW" }));

  /**
   * One delegate object; listeners added through addPermissionModifiedListener are reached through
   * it, and each committed write in callWithWriteLock calls it with three nulls.
   */
  private PermissionDAO.PermissionModifiedListener modifiedListeners = SimpleEventHelper
      .createDelegate(PermissionDAO.PermissionModifiedListener.class);

  private DataSource dataSource;

  /**
   * Readers share the read lock and writers take the write lock, so a locked write never overlaps
   * another locked call on this object.
   */
  private ReadWriteLock lock = new ReentrantReadWriteLock();

  protected Lock rLock = lock.readLock();

  protected Lock wLock = lock.writeLock();

  /**
   * Starts empty and is replaced by a new set on each refresh rather than changed in place by this
   * class.
   */
  private Set<String> publicServiceNames = Collections.emptySet();

  /**
   * Kept in step with publicServiceNames by doUpdatePublicServiceNames.
   */
  private volatile List<String> publicServiceList;

  /**
   * Principal removed from the queried set in getPermission and answered with the fixed
   * defaultPublicPermissions instead.
   */
  private static final String publisherRole = "ROLE^PUBLISHER";

  /**
   * Disposes the current source (cast to SQLiteDataSource, so another DataSource type throws
   * ClassCastException) and installs a new one for url; unlike setDataSource it runs no
   * initializer and does not refresh the public service names.
   */
  @Override
  public void resetDataSource(String url) {
    ((SQLiteDataSource) dataSource).dispose();
    SQLiteDataSource newSource = new SQLiteDataSource();
    newSource.setUrl(url);
    this.dataSource = newSource;
  }

  @Override
  public void dispose() {
    ((SQLiteDataSource) dataSource).dispose();
  }

  /**
   * Returns the current set itself; since refreshes swap in a new set, a caller keeps the snapshot
   * it got even after later writes.
   */
  @Override
  public Set<String> getPublicServiceNames() {
    return publicServiceNames;
  }

  /**
   * Seven strings split from the comma list, granted in full to ROLE^PUBLISHER; the list is
   * unmodifiable and is only copied into result sets.
   */
  private static final Collection<String> defaultPublicPermissions = Collections.unmodifiableList(Arrays.asList(StringUtils.split(
      "interface:*,instance:*,component:*,componentset:*,provider:*,providerset:*,publish", ',')));

  /**
   * 查询主体拥有的所有权限。
   */
  @Override
  public Set<String> getPermission(String user, Collection<? extends String> userGroups,
                                   Collection<? extends String> roles, Set<String> shiroPermissions) {
    // Capacity counts one slot for the user plus each group and role; a null or empty user adds no
    // USER^ entry. The linked set drops duplicates and keeps the order in which the principals
    // later bind to the placeholders.
    int capacity = 1 + (userGroups == null ? 0 : userGroups.size()) + (roles == null ? 0 : roles.size());
    final Set<String> principals = new LinkedHashSet<String>(capacity);
    if (StringUtils.isNotEmpty(user)) {
      principals.add("USER^" + user);
    }
    addPrefixedNames(principals, userGroups, "GROUP^");
    addPrefixedNames(principals, roles, "ROLE^");
    // With no principals there is nothing to query, so an empty set returns without taking the
    // lock.
    if (principals.isEmpty()) {
      return Collections.emptySet();
    }

    // Removing the publisher role before the placeholders are counted keeps the ? count equal to
    // the names bound; e.g. USER^a plus ROLE^PUBLISHER gives a single ? for USER^a and publisher =
    // true.
    final boolean publisher = principals.remove(publisherRole);
    final String sql = String.format(selectShiroPermissionsSql, placeholders(principals.size()));
    return callWithReadLock(new ConnectionAware<Set<String>>() {
      @Override
      public Set<String> call() throws SQLException {
        Set<String> permissions = doGetPermission(connection, sql, principals);
        // Publishers get the fixed list; other principals holding publish also get what the system
        // interface view role holds, read by a second query on the same connection.
        if (publisher) {
          // 发布者角色直接拥有全部管理权限
          permissions.addAll(defaultPublicPermissions);
        } else {
          if (permissions.contains("publish")) {
            permissions.addAll(doGetPermission(connection, selectShiroPermissionSql, systemInterfaceViewPrincipals));
          }
        }

        return permissions;
      }
    });
  }

  /**
   * Binds the principals in iteration order from index 1, so the set size must equal the number of
   * ? marks in sql; returns the first column of each row, duplicates merged, in row order.
   */
  protected Set<String> doGetPermission(Connection connection, String sql, Set<String> principals) throws SQLException {
    PreparedStatement ps = null;
    ResultSet rs = null;
    Set<String> results = new LinkedHashSet<String>();
    try {
      ps = connection.prepareStatement(sql);
      int index = 0;
      for (String s : principals) {
        ps.setString(++index, s);
      }
      rs = ps.executeQuery();
      while (rs.next()) {
        results.add(rs.getString(1));
      }
    } finally {
      SQLiteUtil.close(rs, ps, null);
    }
    return results;
  }

  /**
   * Any Exception leaves as IllegalStateException; the connection is closed inside the locked
   * region, so the read lock is released only after the connection is given back. Nothing is
   * committed on this path.
   */
  private <T> T callWithReadLock(ConnectionAware<T> callable) {
    T result;
    Connection connection = null;
    try {
      rLock.lock();
      try {
        connection = dataSource.getConnection();
        callable.setConnection(connection);
        result = callable.call();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      } finally {
        SQLiteUtil.close(connection);
      }
    } finally {
      rLock.unlock();
    }
    return result;
  }

  /**
   * Null or empty names add nothing; e.g. roles [admin, dev] with prefix ROLE^ add ROLE^admin and
   * ROLE^dev.
   */
  private void addPrefixedNames(Set<String> source, Collection<? extends String> names, String prefix) {
    if (names == null || names.isEmpty()) {
      return;
    }
    for (String name : names) {
      source.add(prefix + name);
    }
  }

  @Override
  public void addPermissionModifiedListener(PermissionDAO.PermissionModifiedListener listener) {
    SimpleEventHelper.addListener(modifiedListeners, listener);
  }

  /**
   * 更新服务权限
   */
  @Override
  public void updateInstanceAuthorisation(String instanceName, AuthorizeSetting setting) {
    // Builds the full rule set for one instance: PUBLIC maps to an allow row for EVERYONE,
    // AUTHENTICATED to one for USER, and any other type to neither, so a private instance is
    // stored as the absence of such rows. Null or empty role names in the arrays are skipped.
    final String resource = instanceName;
    Set<ServiceBeanPermission> serviceBeanPermissions = new LinkedHashSet<ServiceBeanPermission>();
    if (AuthorizeType.PUBLIC.equals(setting.type)) {
      serviceBeanPermissions.add(new ServiceBeanPermission().role("EVERYONE").allowAccessService(instanceName));
    } else if (AuthorizeType.AUTHENTICATED.equals(setting.type)) {
      serviceBeanPermissions.add(new ServiceBeanPermission().role("USER").allowAccessService(instanceName));
    }
    if (!ArrayUtils.isEmpty(setting.deniedRoles)) {
      for (String deniedRole : setting.deniedRoles) {
        if (!StringUtils.isEmpty(deniedRole)) {
          serviceBeanPermissions.add(new ServiceBeanPermission().role(deniedRole).denyAccessService(instanceName));
        }
      }
    }
    if (!ArrayUtils.isEmpty(setting.permittedRoles)) {
      for (String permittedRole : setting.permittedRoles) {
        if (!StringUtils.isEmpty(permittedRole)) {
          serviceBeanPermissions.add(new ServiceBeanPermission().role(permittedRole).allowAccessService(instanceName));
        }
      }
    }
    final Set<ServiceBeanPermission> permissions = serviceBeanPermissions;
    // Delete and insert run in one write call, so the instance's type-7 rows are replaced as a
    // whole; if either step throws, callWithWriteLock rolls back instead of committing.
    callWithWriteLock(new ConnectionAware<Void>() {
      @Override
      public Void call() throws SQLException {
        deleteRecordsByResource(connection, resource, 7);
        insertPermissions(connection, permissions);
        return null;
      }
    });
  }

  /**
   * Removes every row for the resource with the given type, regardless of principal.
   */
  protected void deleteRecordsByResource(Connection connection, String resource, int resourcetype) throws SQLException {
    PreparedStatement pst = null;
    try {
      pst = connection.prepareStatement(deleteByResourceSql);
      pst.setString(1, resource);
      pst.setInt(2, resourcetype);
      pst.executeUpdate();
    } finally {
      SQLiteUtil.close(pst);
    }
  }

  protected void doInsertInstancePermissions(Connection connection, String resource, Set<String[]> principalAndPermissions)
                                                                                                                          throws SQLException {
    PreparedStatement pst = null;
    try {
      pst = connection.prepareStatement(insertPermissionSql);
      for (String[] principalAndPermission : principalAndPermissions) {
        pst.setString(1, principalAndPermission[0]);
        pst.setString(2, principalAndPermission[1]);
        pst.setString(3, resource);
        pst.executeUpdate();
      }
    } finally {
      SQLiteUtil.close(pst);
    }
  }

  /**
   * Reuses one prepared statement, rebinding all six columns for each permission and executing
   * once per permission; the iteration order of permissions decides insert order.
   */
  private void insertPermissions(Connection connection, Iterable<ServiceBeanPermission> permissions) throws SQLException {
    PreparedStatement pst = null;
    try {
      pst = connection.prepareStatement(insertPermissionSql);
      for (ServiceBeanPermission permission : permissions) {
        pst.setString(1, permission.principal);
        pst.setInt(2, permission.permission);
        pst.setString(3, permission.shiroPermission);
        pst.setString(4, permission.resource);
        pst.setInt(5, permission.resourcetype);
        pst.setInt(6, permission.principaltype);

        pst.executeUpdate();
      }
    } finally {
      SQLiteUtil.close(pst);
    }
  }

  /**
   * 获取指定角色的各种权限信息
   */
  @Override
  public Map<String, RolePermissions> getRolePermissions(String[] roleNames) {
    // A null or empty array returns an empty map without querying; each name gets the ROLE^ prefix
    // because role principals are stored that way.
    if (ArrayUtils.isEmpty(roleNames)) {
      return Collections.emptyMap();
    }

    int capacity = roleNames.length;
    String[] names = new String[capacity];
    for (int i = 0; i < names.length; i++) {
      names[i] = "ROLE^" + roleNames[i];
    }
    // Roles with no matching rows are absent from the returned map rather than mapped to empty
    // settings.
    return callWithReadLock(new GetRolePermission(names));
  }

  /**
   * 强制删除所有和指定服务组件相关的权限信息
   */
  @Override
  public void removeComponents(String[] resources) {
    removeResources(3, resources);
  }

  /**
   * The type code picks what kind of object is removed: callers pass 1 for providers, 2 provider
   * sets, 3 components, 4 component sets, 5 interfaces, and 7 then 6 for instances.
   */
  private void removeResources(final int resourceType, final String[] resources) {
    callWithWriteLock(new ConnectionAware<Void>() {
      @Override
      public Void call() throws SQLException {
        doRemoveResources(connection, resourceType, resources);
        return null;
      }

    });
  }

  /**
   * The type is bound first at index 1, so resource i binds at index i + 2; e.g. two resources
   * give "resource in (?,?)" bound at indices 2 and 3.
   */
  protected void doRemoveResources(Connection connection, int resourceType, String[] resources) throws SQLException {
    String sql = String.format(deleteByResourceTypeSql, placeholders(resources.length));
    PreparedStatement pst = null;
    try {
      pst = connection.prepareStatement(sql);
      pst.setInt(1, resourceType);
      for (int i = 0; i < resources.length; i++) {
        pst.setString(i + 2, resources[i]);
      }
      pst.executeUpdate();
    } finally {
      SQLiteUtil.close(pst);
    }
  }

  /**
   * 强制删除所有和指定服务组件集相关的权限信息
   */
  @Override
  public void removeComponentSets(String[] resources) {
    removeResources(4, resources);
  }

  /**
   * 强制删除所有和指定服务提供者相关的权限信息
   */
  @Override
  public void removeProviders(String[] resources) {
    removeResources(1, resources);
  }

  /**
   * 强制删除所有和指定服务提供者集相关的权限信息
   */
  @Override
  public void removeProviderSets(String[] resources) {
    removeResources(2, resources);
  }

  /**
   * 删除所有与组相关的权限信息
   */
  @Override
  public void groupsRemoved(String[] usergroups) {
    removePrincipals("GROUP^", usergroups);
  }

  /**
   * 删除所有与角色相关的权限信息
   */
  @Override
  public void rolesRemoved(String[] roles) {
    removePrincipals("ROLE^", roles);
  }

  /**
   * 删除所有与用户相关的权限信息
   */
  @Override
  public void usersRemoved(String[] users) {
    removePrincipals("USER^", users);
  }

  /**
   * Adding or changing a user changes no stored rows.
   */
  @Override
  public void userAdded(User user) {}

  @Override
  public void userAltered(User user, User newUser) {}

  /**
   * Null or empty input returns before any lock or SQL; the SQL is formatted outside the lock with
   * one ? per prefixed name.
   */
  private void removePrincipals(String prefix, String[] principals) {
    if (ArrayUtils.isEmpty(principals)) {
      return;
    }
    final String[] names = new String[principals.length];
    for (int i = 0; i < names.length; i++) {
      names[i] = prefix + principals[i];
    }
    final String sql = String.format(deletePrincipalsSql, placeholders(names.length));
    callWithWriteLock(new ConnectionAware<Void>() {
      @Override
      public Void call() throws SQLException {
        doRemovePrincipal(connection, sql, names);
        return null;
      }
    });
  }

  /**
   * Binds principals from index 1 in array order; sql must carry exactly principals.length
   * placeholders.
   */
  protected void doRemovePrincipal(Connection connection, String sql, String[] principals) throws SQLException {
    PreparedStatement pst = null;
    try {
      pst = connection.prepareStatement(sql);
      for (int i = 0; i < principals.length; i++) {
        pst.setString(i + 1, principals[i]);
      }
      pst.executeUpdate();
    } finally {
      SQLiteUtil.close(pst);
    }
  }

  /**
   * 强制删除所有与指定接口相关的权限信息
   */
  @Override
  public void removeInterfaces(String[] resources) {
    removeResources(5, resources);
  }

  @Override
  public void renameInterface(String oldName, String newName) {
    // Interface permissions come in view, edit and wildcard forms, each renamed together with its
    // denied: variant.
    renameResource(5, interfacePrefix, oldName, newName, "interface:view:%s", "interface:edit:%s",
        "interface:*:%s");
  }

  @Override
  public void renameInstance(String oldName, String newName) {
    renameResource(7, "instance^", oldName, newName, "services:access:%s");
  }

  /**
   * Instances are removed under two type codes, each in its own write call, so listeners are
   * notified and public names refreshed twice.
   */
  @Override
  public void removeInstances(String[] resources) {
    removeResources(7, resources);
    removeResources(6, resources);
  }

  /**
   * The resource column holds the plain names while permission strings embed getSpelling of the
   * prefixed names. Each pattern yields two old-to-new pairs, the plain one and the denied: one;
   * e.g. renameInstance with one pattern yields two updates, renameInterface with three yields
   * six.
   */
  private void renameResource(final int resourceType, String prefix, String oldName, String newName,
                              String... shiroPermissionPatterns) {
    final Pair<String, String> nameMap = new Pair<String, String>(oldName, newName);
    final String oldResourceName = prefix + oldName;
    final String newResourceName = prefix + newName;
    List<Pair<String, String>> permissionsMaps = new ArrayList<Pair<String, String>>(shiroPermissionPatterns.length * 2);
    {
      String oldPinyin = ChineseSpelling.getInstance().getSpelling(oldResourceName);
      String newPinyin = ChineseSpelling.getInstance().getSpelling(newResourceName);
      for (String pattern : shiroPermissionPatterns) {
        String old = String.format(pattern, oldPinyin);
        String name = String.format(pattern, newPinyin);
        permissionsMaps.add(new Pair<String, String>(old, name));
        permissionsMaps.add(new Pair<String, String>("denied:" + old, "denied:" + name));
      }
    }
    final List<Pair<String, String>> permissionsMap = permissionsMaps;
    callWithWriteLock(new ConnectionAware<Void>() {
      @Override
      public Void call() throws SQLException {
        doRenameResource(resourceType, connection, nameMap, permissionsMap);
        return null;
      }

    });
  }

  /**
   * Runs one UPDATE per pair with the same statement; a row changes only if its permission string
   * equals that pair's old value, so rows whose string fits no pattern keep the old resource name.
   */
  protected void doRenameResource(int resourceType, Connection connection, Pair<String, String> nameMap,
                                  List<Pair<String, String>> permissionsMap) throws SQLException {
    PreparedStatement pst = null;
    try {
      pst = connection.prepareStatement(updateResourceSql);
      for (Pair<String, String> shiroPermissionMap : permissionsMap) {
        pst.setString(1, nameMap.second);
        pst.setString(2, shiroPermissionMap.second);
        pst.setString(3, nameMap.first);
        pst.setString(4, shiroPermissionMap.first);
        pst.setInt(5, resourceType);

        pst.executeUpdate();
      }
    } finally {
      SQLiteUtil.close(pst);
    }
  }

  @Override
  public void renameComponent(String oldName, String newName) {
    renameResource(3, componentPrefix, oldName, newName, "component:view:%s", "component:edit:%s",
        "component:*:%s");
  }

  /**
   * Component sets are renamed as components, under type 3 and the component prefix.
   */
  @Override
  public void renameComponentSet(String oldName, String newName) {
    renameComponent(oldName, newName);
  }

  /**
   * Provider set renames change no stored rows.
   */
  @Override
  public void renameProviderSet(String oldName, String newName) {
  }

  @Override
  public void renameProvider(String oldName, String newName) {
    renameResource(1, "provider^", oldName, newName, "provider:view:%s", "provider:edit:%s",
        "provider:*:%s");
  }

  /**
   * 将参数对象各字段的值设置到指定角色上。
   * 若指定角色之前原已具备权限，原设置将失效。若要追加权限，请使用后面的insert这一方法。
   */
  @Override
  public void setRolePermissions(final String roleName, RolePermissions rolePermission, ServiceBeanPermission[] copyAllowPermission) {
    // A null setting returns at once and leaves the role's rows as they were.
    if (rolePermission == null) {
      return;
    }

    final Set<ServiceBeanPermission> permissions = new LinkedHashSet<ServiceBeanPermission>();
    // Publishing brings two rows: the publish permission and view access to all interfaces.
    if (rolePermission.publishEnabled) {
      permissions.add(new ServiceBeanPermission().publish().role(roleName));
      permissions.add(new ServiceBeanPermission().allowViewAllInterface().role(roleName));
    }

    MixedPermissions componentManagerPermissions = rolePermission.componentManagerPermissions;
    if (componentManagerPermissions != null) {
      if (componentManagerPermissions.permitted != null) {
        for (String component : componentManagerPermissions.permitted) {
          permissions.add(new ServiceBeanPermission().allowComponent(component).role(roleName));
        }
      }
      if (componentManagerPermissions.denied != null) {
        for (String component : componentManagerPermissions.denied) {
          permissions.add(new ServiceBeanPermission().denyComponent(component).role(roleName));
        }
      }
    }

    // 被本角色禁止访问的服务实例，其 EVERYONE 的访问授权随后改为 USER
    final List<String> deniedInstanceNames = new ArrayList<String>();

    MixedPermissions instanceAccessPermissions = rolePermission.instanceAccessPermissions;
    if (instanceAccessPermissions != null) {
      if (instanceAccessPermissions.permitted != null) {
        for (String instance : instanceAccessPermissions.permitted) {
          permissions.add(new ServiceBeanPermission().allowAccessService(instance).role(roleName));
        }
      }
      if (instanceAccessPermissions.denied != null) {
        for (String instance : instanceAccessPermissions.denied) {
          permissions.add(new ServiceBeanPermission().denyAccessService(instance).role(roleName));
          deniedInstanceNames.add(instance);
        }
      }
    }

    // Extra permissions are added as given, not rebound to roleName.
    if (!ArrayUtils.isEmpty(copyAllowPermission)) {
      permissions.addAll(Arrays.asList(copyAllowPermission));
    }
    // All three steps share one write call: first the role's type 3, 5, 7 and 8 rows are deleted,
    // then the new set is inserted, then EVERYONE grants on the denied instances become USER
    // grants.
    callWithWriteLock(new ConnectionAware<Void>() {
      @Override
      public Void call() throws SQLException {
        clearRolePermission(connection, roleName, 8, 7, 5, 4, 3, 2, 1);
        if (!permissions.isEmpty()) {
          insertPermissions(connection, permissions);
        }

        updateEveryoneToUser(connection, deniedInstanceNames);
        return null;
      }
    });
  }

  /**
   * Null or empty input skips the update; otherwise names bind from index 1 into the formatted IN
   * list.
   */
  private void updateEveryoneToUser(Connection connection, List<String> deniedIntanceNames) throws SQLException {
    if (deniedIntanceNames == null || deniedIntanceNames.size() == 0) {
      return;
    }

    PreparedStatement pst = null;
    try {
      pst = connection
          .prepareStatement(String.format(updateEveryoneToUserSql, placeholders(deniedIntanceNames.size())));
      for (int i = 0; i < deniedIntanceNames.size(); i++) {
        pst.setString(i + 1, deniedIntanceNames.get(i));
      }
      pst.executeUpdate();
    } finally {
      SQLiteUtil.close(pst);
    }

  }

  /**
   * The rows removed are fixed by deleteByPrincipalSql: types 3, 5, 7 and 8 with principal type 2
   * for ROLE^ plus roleName.
   */
  protected void clearRolePermission(Connection connection, String roleName, int... resourceTypes) throws SQLException {
    PreparedStatement pst = null;
    try {
      pst = connection.prepareStatement(deleteByPrincipalSql);
      pst.setString(1, "ROLE^" + roleName);
      pst.executeUpdate();
    } finally {
      SQLiteUtil.close(pst);
    }

  }

  /**
   * Adds component-manage rows for the user from permitted components only; denied components and
   * instance settings are not read, existing rows are kept, and nothing is written when the list
   * is null or empty.
   */
  @Override
  public void grantUser(String userName, RolePermissions rolePermission) {
    final Set<ServiceBeanPermission> permissions = new LinkedHashSet<ServiceBeanPermission>();
    MixedPermissions componentManagerPermissions = rolePermission.componentManagerPermissions;
    if (componentManagerPermissions != null && componentManagerPermissions.permitted != null) {
      for (String component : componentManagerPermissions.permitted) {
        permissions.add(new ServiceBeanPermission().allowComponent(component).user(userName));
      }
    }
    if (permissions.isEmpty()) {
      return;
    }
    callWithWriteLock(new ConnectionAware<Void>() {
      @Override
      public Void call() throws SQLException {
        insertPermissions(connection, permissions);
        return null;
      }

    });
  }

  /**
   * Appends rows as given without deleting any first; a null or empty array returns without taking
   * the lock.
   */
  @Override
  public void insert(final ServiceBeanPermission[] permissions) {
    if (ArrayUtils.isEmpty(permissions)) {
      return;
    }
    callWithWriteLock(new ConnectionAware<Void>() {
      @Override
      public Void call() throws SQLException {
        insertPermissions(connection, Arrays.asList(permissions));
        return null;
      }

    });
  }

  /**
   * The assignment must come first because the write callable opens its connection from this
   * field; the initializer runs under the write lock, whose commit also refreshes the public
   * names, and refreshPublicServiceNames then reads them once more.
   */
  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
    callWithWriteLock(new ConnectionAware<Void>() {
      @Override
      public Void call() throws SQLException {
        DefaultServiceBeanPermissionDAOInitializer.initialize(connection);
        return null;
      }
    });
    refreshPublicServiceNames();
  }

  private void refreshPublicServiceNames() {
    callWithReadLock(new ConnectionAware<Void>() {
      @Override
      public Void call() throws SQLException {
        doUpdatePublicServiceNames(connection);
        return null;
      }

    });
  }

  /**
   * Replaces both the list and the set with the resources of type-7 rows held by ROLE^EVERYONE
   * whose permission has bit 1 set; its close call includes the connection passed in along with
   * the statement and result set.
   */
  protected void doUpdatePublicServiceNames(Connection connection) throws SQLException {
    Statement statement = null;
    ResultSet resultSet = null;
    try {
      statement = connection.createStatement();
      resultSet = statement.executeQuery(selectEveryonePublicResourcesSql);
      List<String> publicService = new LinkedList<String>();
      while (resultSet.next()) {
        publicService.add(resultSet.getString(1));
      }
      this.setPublicServiceList(publicService);
      this.publicServiceNames = new HashSet<String>(this.getPublicServiceList());
    } finally {
      SQLiteUtil.close(resultSet, statement, connection);
    }
  }

  private List<String> getPublicServiceList() {
    return publicServiceList;
  }

  private void setPublicServiceList(List<String> publicServiceList) {
    this.publicServiceList = publicServiceList;
  }

  /**
   * Order matters: call, commit, then refresh the public names and notify listeners, so both see
   * committed data. Any Exception, including one from the refresh or a listener after commit,
   * triggers a rollback attempt and is rethrown as IllegalStateException. The nested finally
   * releases the write lock even if closing the connection throws.
   */
  private <T> T callWithWriteLock(ConnectionAware<T> connectionAware) {
    Connection connection = null;
    try {
      this.wLock.lock();
      connection = dataSource.getConnection();
      connectionAware.setConnection(connection);
      T result = connectionAware.call();
      connection.commit();
      doUpdatePublicServiceNames(connection);
      modifiedListeners.permissionModified(null, null, null);
      return result;
    } catch (Exception exception) {
      rollbackQuietly(connection);
      throw new IllegalStateException(exception);
    } finally {
      try {
        SQLiteUtil.close(connection);
      } finally {
        this.wLock.unlock();
      }
    }
  }

  /**
   * A null connection, left when getConnection failed, is skipped, and a failing rollback is
   * swallowed so the original exception is the one rethrown.
   */
  private static void rollbackQuietly(Connection connection) {
    try {
      if (connection != null) {
        connection.rollback();
      }
    } catch (SQLException e) {
      return;
    }
  }

  /**
   * Builds count comma-separated ? marks, e.g. 3 gives "?,?,?"; count must be at least 1.
   */
  static String placeholders(int count) {
    return "?" + StringUtils.repeat(",?", count - 1);
  }

  /**
   * Holds an old and a new value together; equals needs first and second to be non-null, while
   * hashCode accepts nulls.
   */
  private static class Pair<K, V> {
    K first;

    V second;

    Pair(K first, V second) {
      this.first = first;
      this.second = second;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Pair)) {
        return false;
      }
      Pair<?, ?> other = (Pair<?, ?>) o;
      return first.equals(other.first) && second.equals(other.second);
    }

    @Override
    public int hashCode() {
      return new HashCodeBuilder().append(first).append(second).toHashCode();
    }
  }

  /**
   * Copies the prefixed names at construction, so later changes to the caller's array do not alter
   * the query.
   */
  private static class GetRolePermission extends CloseAfterSQLOptionCallable {

    private String[] roleNames;

    GetRolePermission(String[] roleNames) {
      this.roleNames = Arrays.copyOf(roleNames, roleNames.length);
    }

    Map<String, RolePermissions> queryRolePermissions() throws SQLException {
      // getStatement prepares the formatted SQL and role names bind from index 1; query then fills
      // resultSet for the loop below.
      getStatement(String.format(selectRolePermissionsSql, placeholders(roleNames.length)));
      int index = 0;
      for (String roleName : roleNames) {
        statement.setString(++index, roleName);
      }

      query();

      Map<String, ResolvingRolePermission> permissions = new HashMap<String, ResolvingRolePermission>();
      while (resultSet.next()) {
        int permission = resultSet.getInt(1);
        String resource = resultSet.getString(2);
        String role = resultSet.getString(3);
        int resourceType = resultSet.getInt(4);

        // Rows whose principal lacks the ROLE^ prefix are skipped; the rest are grouped by name
        // with the prefix cut off, e.g. ROLE^dev goes under dev.
        if (!StringUtils.startsWith(role, "ROLE^")) {
          continue;
        }

        String roleName = role.substring("ROLE^".length());
        ResolvingRolePermission rolePermission = permissions.get(roleName);
        if (rolePermission == null) {
          rolePermission = new ResolvingRolePermission();
          permissions.put(roleName, rolePermission);
        }
        rolePermission.addPermission(resourceType, resource, permission);
      }
      final HashMap<String, RolePermissions> result = new HashMap<String, RolePermissions>();

      // Each grouped role becomes one RolePermissions entry keyed by its bare name.
      IterableUtil.iterate(permissions.entrySet(),
          new IterableUtil.Visitor<Map.Entry<String, ServiceBeanInfoDAO.ResolvingRolePermission>>() {
            @Override
            public boolean visit(Map.Entry<String, ResolvingRolePermission> entry) {
              result.put(entry.getKey(), entry.getValue().toRolePermission());
              return false;
            }
          });
      return result;
    }


    @Override
    Object doCall() throws SQLException {
      return queryRolePermissions();
    }

  }

  /**
   * Gathers one role's rows as the query is read: components and instances are split into
   * permitted and denied lists by their permission bits, and any type-8 row turns publishing on.
   */
  private static class ResolvingRolePermission {

    List<String> permittedComponents = new LinkedList<String>();

    List<String> deniedComponents = new LinkedList<String>();

    List<String> permittedInstances = new LinkedList<String>();

    List<String> deniedInstances = new LinkedList<String>();

    boolean publishEnabled = false;

    /**
     * Always fills both MixedPermissions objects, using empty arrays rather than null for empty
     * lists.
     */
    public RolePermissions toRolePermission() {
      RolePermissions interim = new RolePermissions();
      interim.publishEnabled = publishEnabled;
      interim.componentManagerPermissions = new MixedPermissions();
      interim.componentManagerPermissions.denied = toArray(deniedComponents);
      interim.componentManagerPermissions.permitted = toArray(permittedComponents);
      interim.instanceAccessPermissions = new MixedPermissions();
      interim.instanceAccessPermissions.denied = toArray(deniedInstances);
      interim.instanceAccessPermissions.permitted = toArray(permittedInstances);
      return interim;
    }

    /**
     * Type 8 sets the flag whatever its permission value; types 7 and 3 go to the allowed list
     * when the matching DefaultServiceBeanPermissionDAOConstants check passes and to the denied
     * list otherwise; other types are dropped.
     */
    void addPermission(int resourceType, String resource, int permission) {
      List<String> permissions = null;
      switch (resourceType) {
        case 8:
          publishEnabled = true;
          break;
        case 7:
          permissions = DefaultServiceBeanPermissionDAOConstants.isAllowAccessService(permission) ? permittedInstances
              : deniedInstances;
          break;
        case 3:
          permissions = DefaultServiceBeanPermissionDAOConstants.isAllowManageComponent(permission) ? permittedComponents
              : deniedComponents;
          break;
        default:
          // 忽略其他类型的资源
          break;
      }
      if (permissions != null) {
        permissions.add(resource);
      }
    }

  }

  /**
   * Empty lists share ArrayUtils.EMPTY_STRING_ARRAY instead of allocating a new array.
   */
  private static String[] toArray(List<String> list) {
    return list.isEmpty() ? ArrayUtils.EMPTY_STRING_ARRAY : list.toArray(new String[list.size()]);
  }

  @Override
  public Map<String, AuthorizeSetting> getInstanceAuthorisations() {
    return callWithReadLock(new QueryServiceAccessSettingCallable());
  }

  /**
   * Reads every type-7 row and folds the rows per instance into one AuthorizeSetting; instances
   * with no type-7 rows do not appear.
   */
  private static class QueryServiceAccessSettingCallable extends CloseAfterSQLOptionCallable {
    Map<String, AuthorizeSetting> queryInstanceAuthorisations() throws SQLException {
      getStatement(selectAuthorizeSettingsSql);
      query();

      Map<String, QueryingAuthorizeSetting> resolving = new HashMap<String, QueryingAuthorizeSetting>();
      while (resultSet.next()) {
        String instanceName = resultSet.getString(3);
        QueryingAuthorizeSetting qAuthorizeSetting = resolving.get(instanceName);
        if (qAuthorizeSetting == null) {
          qAuthorizeSetting = new QueryingAuthorizeSetting();
          resolving.put(instanceName, qAuthorizeSetting);
        }

        int permission = resultSet.getInt(1);
        String principal = resultSet.getString(2);
        // Rows with the allow bit decide the access type or add a permitted role; all other rows
        // add a denied role.
        if (DefaultServiceBeanPermissionDAOConstants.isAllowAccessService(permission)) {
          qAuthorizeSetting.applyAllowedRole(principal);
        } else {
          qAuthorizeSetting.addDeniedRole(principal);
        }
      }

      if (resolving.isEmpty()) {
        return Collections.emptyMap();
      }
      Map<String, AuthorizeSetting> result = new HashMap<String, AuthorizeSetting>(resolving.size());
      for (Map.Entry<String, QueryingAuthorizeSetting> entry : resolving.entrySet()) {
        result.put(entry.getKey(), entry.getValue().toAuthorizeSetting());
      }
      return result;
    }

    @Override
    Object doCall() throws SQLException {
      return queryInstanceAuthorisations();
    }
  }

  /**
   * Rebuilds an AuthorizeSetting from type-7 rows, reversing the mapping
   * updateInstanceAuthorisation uses from access type to EVERYONE or USER rows.
   */
  static class QueryingAuthorizeSetting {
    AuthorizeType type;

    Set<String> deniedRoles = new LinkedHashSet<String>();

    Set<String> permittedRoles = new LinkedHashSet<String>();

    /**
     * Cuts the first five characters, the length of ROLE^. EVERYONE always sets PUBLIC; USER sets
     * AUTHENTICATED only while type is unset and is otherwise kept as a permitted role. E.g. rows
     * EVERYONE then USER give PUBLIC with permitted [USER]; USER then EVERYONE give PUBLIC with
     * none.
     */
    QueryingAuthorizeSetting applyAllowedRole(String principal) {
      String role = principal.substring("ROLE^".length());
      if (type == null && "USER".equals(role)) {
        type = AuthorizeType.AUTHENTICATED;
      } else if ("EVERYONE".equals(role)) {
        type = AuthorizeType.PUBLIC;
      } else {
        permittedRoles.add(role);
      }
      return this;
    }

    QueryingAuthorizeSetting addDeniedRole(String principal) {
      deniedRoles.add(principal.substring("ROLE^".length()));
      return this;
    }

    AuthorizeSetting toAuthorizeSetting() {
      AuthorizeSetting setting = new AuthorizeSetting();
      // With no EVERYONE or USER allow row, the instance is reported as PRIVATE.
      setting.type = type == null ? AuthorizeType.PRIVATE : type;
      setting.deniedRoles = deniedRoles.toArray(new String[deniedRoles.size()]);
      setting.permittedRoles = permittedRoles.toArray(new String[permittedRoles.size()]);
      return setting;
    }
  }

  /**
   * 查询主体拥有的所有权限。
   */
  public Set<String> getPermission(String user, String[] userGroups, String[] roles) {
    // Null arrays become an empty list, and the main overload is called with null
    // shiroPermissions.
    List<String> m = Collections.emptyList();
    return getPermission(user, userGroups == null ? m : Arrays.asList(userGroups), roles == null ? m : Arrays.asList(roles),
        null);
  }

  /**
   * 查询指定角色具有的权限
   */
  public Map<String, RolePermissions> getRolePermissions(String role, String... moreRoles) {
    // role is appended after moreRoles; a null moreRoles gives an array holding only role.
    return getRolePermissions((String[]) ArrayUtils.add(moreRoles, role));
  }

  public Map<String, RolePermissions> getRolePermissions(String role) {
    return getRolePermissions(new String[] { role });
  }

}
