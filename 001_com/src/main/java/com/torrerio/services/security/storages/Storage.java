/*
 * Declares what a security storage must offer on top of UsernamePasswordAuthorizingDAO. That
 * covers reading and changing users, user groups and roles, their permissions, and authorization
 * settings kept per instance name. Batch removals take arrays of names, while alter methods take
 * the current name and the new object. Listing comes in two forms: an offset and count returning
 * QueryResult, or a search parameter returning Page.
 */
package com.torrerio.services.security.storages;

import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.QueryResult;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.RolePermissions;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.security.UserSearchParameter;
import com.torrerio.services.security.UsernamePasswordAuthorizingDAO;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.shiro.authc.credential.PasswordService;

public interface Storage extends UsernamePasswordAuthorizingDAO {
    /**
     * The only method here that declares a checked exception, so callers must handle
     * ConnectionException.
     */
    void resetStorageSetting(SecurityInfoStorageSetting infoStorageSetting) throws ConnectionException;

    User getUser(String userName);

    void addUser(User user);

    void removeUsers(String[] userNames);

    void alterUser(String userName, User user);

    void addUserGroup(UserGroup userGroup);

    void alterUserGroup(String groupName, UserGroup userGroup);

    void removeUserGroups(String[] groupNames);

    QueryResult<User> getUsers(int startIndex, int expectCount);

    List<String> getUserNames();

    Page<User> getUsers(UserSearchParameter searchParameter);

    int getAllUsersCount();

    User getSystemUser();

    boolean existSystemUser(String[] userNames);

    List<String> listUsers(String keyword, List<String> roles, List<String> userGroups);

    QueryResult<UserGroup> getGroups(int startIndex, int expectCount);

    void addRole(Role role);

    void alterRole(String roleName, Role role);

    void removeRoles(String[] roleNames);

    Role getRole(String roleName);

    QueryResult<Role> getRoles(int startIndex, int expectCount);

    Set<String> getPublicServiceNames();

    Set<String> getPermission(String userName, Collection<? extends String> roles, Collection<? extends String> userGroups, Set<String> instanceNames);

    Map<String, RolePermissions> getRolePermissions(String[] roleNames);

    void updateInstanceAuthorisation(String instanceName, AuthorizeSetting authorizeSetting);

    @Deprecated
    Map<String, AuthorizeSetting> getInstanceAuthorisations();

    void removeInstances(String[] instanceNames);

    /**
     * Instance-keyed settings use the same names as updateInstanceAuthorisation and
     * removeInstances, so a rename carries over to those calls.
     */
    void renameInstance(String oldName, String newName);

    void setRolePermissions(String roleName, RolePermissions permissions, ServiceBeanPermission[] serviceBeanPermissions);

    void grantUser(String userName, RolePermissions permissions);

    void insert(ServiceBeanPermission[] permissions);

    void setFormPasswordSavedCount(int count);

    void dispose();

    void setPasswordService(PasswordService passwordService);
}
