/*
 * Permission source that grants the wildcard "*" to the ADMIN or SYSTEM role and nothing to anyone
 * else. It keeps no state, so every change callback is an empty method.
 */
package com.torrerio.services.security;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SystemPermissionDAO implements PermissionDAO {


    /**
     * A single "*" held unmodifiable; each grant hands out a fresh copy, so callers may change
     * what they receive.
     */
    static final private Set<String>    ALL_PERMISSIONS;

    static {
        Set<String> tempSet = new HashSet<String>();
        tempSet.add("*");
        ALL_PERMISSIONS = Collections.unmodifiableSet(tempSet);
    }

    @Override
    public Set<String> getPermission(String user, Collection<? extends String> groups, Collection<? extends String> roles, Set<String> resourceIds) {
        // Role names match case-sensitively, and user, groups and resourceIds are ignored.
        // Example: roles [USER, ADMIN] give {"*"}.
        if (null != roles && (roles.contains("ADMIN") || roles.contains("SYSTEM")) ) {//管理员或系统角色拥有全部权限
            return Sets.newHashSet(ALL_PERMISSIONS);
        }
        // The set returned here is immutable, unlike the copy handed out to administrators.
        return Collections.emptySet();
    }

    @Override
    public void addPermissionModifiedListener(PermissionModifiedListener permissionFactoryWrapper) {

    }

    @Override
    public void usersRemoved(String[] userIDArray) {

    }

    @Override
    public void rolesRemoved(String[] roles) {

    }

    @Override
    public void groupsRemoved(String[] groups) {

    }

    @Override
    public void groupsAdded(UserGroup getUserGroup) {

    }

    @Override
    public void groupsAltered(String name, UserGroup group) {

    }

    @Override
    public void userAdded(User newUser) {

    }

    @Override
    public void userAltered(User oldUser, User newUser) {

    }

    @Override
    public void roleAltered(String name, Role newRole) {

    }

    @Override
    public void roleAdded(Role role) {

    }
}
