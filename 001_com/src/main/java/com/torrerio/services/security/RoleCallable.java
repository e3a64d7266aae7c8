/*
 * Links a role to the users and user groups named on it, writing one row per matched id into
 * user_roles and usergroup_roles. A subclass supplies the role id through getRoleId, which runs
 * first; names are then turned into ids with queryIdsByNames on the inherited connection, and
 * names with no stored row are skipped without error.
 */
package com.torrerio.services.security;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

abstract class RoleCallable extends ConnectionAware<Void> {

	Role role;

	RoleCallable(Role role) {
		this.role = role;
	}

	/**
	 * Called once at the start of call; its result is bound as roleid in every link row inserted.
	 */
	protected abstract int getRoleId() throws SQLException;

	@Override
	public Void call() throws SQLException {
		int roleid = getRoleId();

		if (ArrayUtils.isNotEmpty(role.users)) {
			List<Integer> userid = UpdateableSQLiteRealmUtil.queryIdsByNames(connection,
					UpdateableSQLiteRealmUtil.selectUserIdsByNamesSql, role.users);

			PreparedStatement ps = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserRoleSql);
			try {
				for (int id : userid) {
					ps.setInt(1, id);
					ps.setInt(2, roleid);
					ps.executeUpdate();
				}
			} finally {
				ps.close();
			}
		}

		if (ArrayUtils.isNotEmpty(role.userGroups)) {
			List<Integer> groupid = UpdateableSQLiteRealmUtil.queryIdsByNames(connection,
					UpdateableSQLiteRealmUtil.selectUserGroupIdsByNamesSql, role.userGroups);

			PreparedStatement ps = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserGroupRoleSql);
			try {
				for (int id : groupid) {
					ps.setInt(1, id);
					ps.setInt(2, roleid);
					ps.executeUpdate();
				}
			} finally {
				ps.close();
			}
		}
		return null;
	}
}
