/*
 * Links a user group to the users and roles named on it, after a subclass supplies the group id
 * through getUserGroupId. Users are inserted into user_usergroups and roles into usergroup_roles,
 * one row per name that matches a stored id.
 */
package com.torrerio.services.security;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

abstract class UserGroupCallable extends ConnectionAware<Void> {

	protected UserGroup userGroup;

	public UserGroupCallable(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	@Override
	public Void call() throws SQLException {
		int groupid = getUserGroupId();
		if (ArrayUtils.isNotEmpty(userGroup.users)) {
			List<Integer> userid = UpdateableSQLiteRealmUtil.queryIdsByNames(connection,
					UpdateableSQLiteRealmUtil.selectUserIdsByNamesSql, userGroup.users);

			PreparedStatement ps = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserUserGroupSql);
			try {
				for (int id : userid) {
					ps.setInt(1, id);
					ps.setInt(2, groupid);
					ps.executeUpdate();
				}
			} finally {
				ps.close();
			}
		}

		if (ArrayUtils.isNotEmpty(userGroup.roles)) {
			List<Integer> roleid = UpdateableSQLiteRealmUtil.queryIdsByNames(connection,
					UpdateableSQLiteRealmUtil.selectRoleIdsByNamesSql, userGroup.roles);
			
			PreparedStatement ps = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserGroupRoleSql);
			try {
				for (int id : roleid) {
					// usergroup_roles takes the group id first, so groupid binds to index 1 here,
					// unlike the user loop above.
					ps.setInt(1, groupid);
					ps.setInt(2, id);
					ps.executeUpdate();
				}
			} finally {
				ps.close();
			}
		}
		return null;
	}

	/**
	 * Runs before any insert; every link row written by call refers to this id.
	 */
	protected abstract int getUserGroupId() throws SQLException;
}
