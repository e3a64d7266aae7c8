/*
 * Contract for reading and changing stored security data. It covers users, groups and roles with
 * existence checks, paged queries and user locking, as well as OAuth account binding,
 * form-password checks and listener registration. A Storage is passed in through setStorage and
 * exposed by getStorage, and there is a dispose method.
 */
package com.torrerio.services.security;

import com.torrerio.services.security.storages.Storage;

/**
 * 管理安全信息的数据
 */
public interface SecurityInfoDAO {

  public void setStorage(Storage securityStorage);

  public void addUser(User user);

  public void addUserGroup(UserGroup userGroup);

  /**
   * The current name is passed apart from the new object, so the object's own name may differ from
   * it, as in a rename. alterRole and alterUser take the same form.
   */
  public void alterUserGroup(String oldName, UserGroup group);

  public void removeUserGroups(String[] names);

  public void addRole(Role role);

  public void alterRole(String name, Role role);

  public void lockUser(String userName, Long lockDays);

  public void unlockUser(String userName);

  public void alterUser(String oldName, User user);

  public void removeUsers(String[] names);

  public void removeRoles(String[] names);

  public boolean isUserExist(String userName);

  public boolean isGroupExist(String groupName);

  public boolean isRoleExist(String roleName);

  public boolean[] isRolesExist(String[] names);

  public User getUser(String userName);

  public void isSameAsFormPassword(String userName, String password);

  public QueryResult<String> getUsersOfGroups(String[] groupNames, int pageNumber, int pageSize);

  public QueryResult<User> getUsers(int pageNumber, int pageSize);

  public QueryResult<UserGroup> getGroups(int pageNumber, int pageSize);

  public QueryResult<Role> getRoles(int pageNumber, int pageSize);

  public void addSecurityInfoListener(SecurityInfoListener listener);

  public void removeSecurityInfoListener(SecurityInfoListener listener);

  public String getUserNameByOpenID(String oauthType, String openID);

  public void addOAuthUser(String oauthType, String oauthOpenID, User user);

  public void bindOAuthUser(String userName, String oauthType, String oauthOpenID);

  public void setFormPasswordSavedCount(int formPasswordSavedCount);

  public Storage getStorage();

  public void dispose();
}
