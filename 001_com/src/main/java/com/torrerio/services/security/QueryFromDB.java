/*
 * A SecurityQuery that answers each lookup by delegating to the Storage given through setStorage,
 * which must be called first. Nothing is cached here, so removeUser and refreshUsers do nothing,
 * and counts and pages come straight from storage.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.storages.Storage;

import java.util.ArrayList;
import java.util.List;

class QueryFromDB implements SecurityQuery {

  private Storage storage;

  public QueryFromDB() {
  }

  @Override
  public void setStorage(Storage manager) {
    storage = manager;
  }

  @Override
  public User getSystemUser() {
    return storage.getSystemUser();
  }

  @Override
  public User getUser(String userName) {
    return storage.getUser(userName);
  }

  @Override
  public int getUsersCount() {
    return storage.getAllUsersCount();
  }

  @Override
  public List<String> listUsers() {
    return storage.getUserNames();
  }

  @Override
  public Page<User> getPageUsers(UserSearchParameter param) {
    return storage.getUsers(param);
  }

  @Override
  public List<User> getAllUsers() {
    // Full listing is not provided by this class: each call returns a new, empty list.
    return new ArrayList<>();
  }

  @Override
  public void removeUser(String userName) {
    // 无需删除
  }

  @Override
  public void refreshUsers() {
    // 无需刷新
  }


  @Override
  public boolean existSystemUser(String[] userNames) {
    return storage.existSystemUser(userNames);
  }

  @Override
  public List<String> listUsers(String includedRole, List<String> anyIncludedRoles, List<String> excludedRoles) {
    return storage.listUsers(includedRole, anyIncludedRoles, excludedRoles);
  }
}
