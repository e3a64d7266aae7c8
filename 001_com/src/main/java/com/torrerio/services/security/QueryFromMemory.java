/*
 * A SecurityQuery that keeps every user in a name-keyed map loaded from storage by refreshUsers.
 * setStorage and then refreshUsers must run before the lookups, since they read usersByName
 * directly. Lookups, counts and role filtering use the cached map, while getPageUsers still goes
 * to storage. removeUser drops a name from the cache only.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.storages.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

class QueryFromMemory implements SecurityQuery {
  /**
   * Null until refreshUsers runs; each refresh replaces the whole map.
   */
  private Map<String, User> usersByName;

  private Storage storage;

  public QueryFromMemory() {
  }

  @Override
  public void setStorage(Storage manager) {
    storage = manager;
  }

  @Override
  public User getSystemUser() {
    for (User user : usersByName.values()) {
      if (user.roles != null) {
        // Matches the role only when written as SYSTEM or system. The first such user in map order
        // is returned, or null if there is none.
        if (ArrayUtils.contains(user.roles, "SYSTEM") || ArrayUtils.contains(user.roles, "SYSTEM".toLowerCase())) {
          return user;
        }
      }
    }
    return null;
  }


  @Override
  public User getUser(String userName) {
    User user = usersByName.get(userName);
    // Hands out user.copy() rather than the cached object, whereas getAllUsers returns the cached
    // objects themselves.
    return user == null ? null : user.copy();
  }

  @Override
  public int getUsersCount() {
    return usersByName.size();
  }

  @Override
  public List<String> listUsers() {
    return new ArrayList<>(usersByName.keySet());
  }

  @Override
  public List<User> getAllUsers() {
    return new ArrayList<>(usersByName.values());
  }

  @Override
  public Page<User> getPageUsers(UserSearchParameter param) {
    // Paging is answered by storage rather than by the cache.
    return storage.getUsers(param);
  }

  @Override
  public void removeUser(String userName) {
    usersByName.remove(userName);
  }

  @Override
  public void refreshUsers() {
    // The loaded records are re-keyed by name through Manager.toMapByName.
    usersByName = Manager.toMapByName(storage.getUsers(0, 0).records);
  }

  @Override
  public boolean existSystemUser(String[] userNames) {
    boolean isExistSystemUser = false;
    // Null or empty input yields false. The loop goes on after a match, so the result is true when
    // any named user has the SYSTEM role.
    if (userNames != null && userNames.length > 0) {
      for (int i = 0; i < userNames.length; i++) {
        // A name missing from the cache makes getUser return null and is skipped.
        User user = StringUtils.isEmpty(userNames[i]) ? null : getUser(userNames[i]);
        if (user != null && user.isRole("SYSTEM")) {
          isExistSystemUser = true;
        }
      }
    }
    return isExistSystemUser;
  }

  @Override
  public List<String> listUsers(String includedRole, List<String> anyIncludedRoles, List<String> excludedRoles) {
    Collection<User> users = usersByName.values();
    List<String> userNames = new ArrayList<>();
    List<String> roleList;
    for (User user : users) {
      // A user with null roles is treated as having no roles.
      roleList = Arrays.asList(ArrayUtils.nullToEmpty(user.roles));
      // A user is listed when it has includedRole (if non-blank), has at least one of
      // anyIncludedRoles (if non-empty), and has none of excludedRoles. Example: with includedRole
      // ADMIN, an empty anyIncludedRoles and excludedRoles [SYSTEM], a user with [ADMIN] is kept
      // and one with [ADMIN, SYSTEM] is dropped.
      boolean conditionA = true;
      if (StringUtils.isNotBlank(includedRole)) {
        conditionA = roleList.contains(includedRole);
      }
      boolean conditionB = true;
      if (CollectionUtils.isNotEmpty(anyIncludedRoles)) {
        conditionB = CollectionUtils.containsAny(roleList, anyIncludedRoles);
      }
      boolean conditionC = false;
      if (CollectionUtils.isNotEmpty(excludedRoles)) {
        conditionC = CollectionUtils.containsAny(roleList, excludedRoles);
      }
      if (conditionA && conditionB && !conditionC) {
        userNames.add(user.name);
      }
    }
    return userNames;
  }
}
