/*
 * Storage contract for permissions: getPermission returns the permission strings matching a
 * permission part for the given users, roles and expanded resource types. The other methods tell
 * the store about user, role and group changes, and register listeners for permission updates.
 */
package com.torrerio.services.security;

import java.util.Collection;
import java.util.Set;

/**
 * 权限的访问接口类用于连接后台和数据库
 */
public interface PermissionDAO {

	Set<String> getPermission(String permPart, Collection<? extends String> userNames,
			Collection<? extends String> roleNames, Set<String> expandedResourceTypes);

	public void addPermissionModifiedListener(PermissionModifiedListener listener);

	public void usersRemoved(String[] userNames);

	public void rolesRemoved(String[] roleNames);

	public void groupsRemoved(String[] groupNames);

	public void groupsAdded(UserGroup group);

	public void groupsAltered(String groupName, UserGroup group);

	public void userAdded(User user);

	public void userAltered(User oldUser, User newUser);

	public void roleAltered(String roleName, Role role);

	public void roleAdded(Role role);

	public static interface PermissionModifiedListener {
		/**
		 * 在用户或角色资源权限发生修改的时候通知
		 */
		public void permissionModified(String[] resourceIds, String[] permityTypes, String[] agents);

		/**
		 * 在资源权限发生修改的时候通知
		 */
		public void permissionModified(String[] resourceIds);
	}

}
