/*
 * Callback interface for changes to security data: roles, users and groups being added, altered or
 * removed. Removals pass only names, while additions and alterations pass the objects themselves.
 */
package com.torrerio.services.security;

public interface SecurityInfoListener {
    void rolesRemoved(String[] roleNames);

    void usersRemoved(String[] userNames);

    void groupsRemoved(String[] groupNames);

    void groupsAdded(UserGroup group);

    void groupsAltered(String groupName, UserGroup group);

    void userAdded(User user);

    void userAltered(User oldUser, User newUser);

    void roleAltered(String roleName, Role role);

    void roleAdded(Role role);
}
