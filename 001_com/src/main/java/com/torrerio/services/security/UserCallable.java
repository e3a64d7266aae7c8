/*
 * Writes a user's links once a subclass supplies the user id: group memberships into
 * user_usergroups, direct roles into user_roles, and optionally an OAuth identity into oauthinfos.
 * call runs before, getUserId, the group inserts, the role inserts, the OAuth insert and finally
 * after, so subclasses can hook work around the links. Names that match no stored group or role
 * are skipped without error.
 */
package com.torrerio.services.security;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

abstract class UserCallable extends ConnectionAware<Void> {

	protected User user;
	protected String openID;
	protected String loginType;

	public UserCallable(User user) {
		this(user, null, null);
	}

	public UserCallable(User user, String openID, String loginType) {
		super();
		this.user = user;
		this.openID = openID;
		this.loginType = loginType;
	}

	@Override
	public Void call() throws SQLException {
		// before runs ahead of getUserId; after is reached only if every insert succeeds, since an
		// SQLException skips it.
		before();
		int userid = getUserId();

		if (ArrayUtils.isNotEmpty(user.userGroups)) {
			List<Integer> groupid = UpdateableSQLiteRealmUtil.queryIdsByNames(connection,
					UpdateableSQLiteRealmUtil.selectUserGroupIdsByNamesSql, user.userGroups);

			PreparedStatement ps = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserUserGroupSql);
			try {
				for (int id : groupid) {
					ps.setInt(1, userid);
					ps.setInt(2, id);
					ps.executeUpdate();
				}
			} finally {
				ps.close();
			}
		}

		if (ArrayUtils.isNotEmpty(user.roles)) {
			List<Integer> roleid = UpdateableSQLiteRealmUtil.queryIdsByNames(connection,
					UpdateableSQLiteRealmUtil.selectRoleIdsByNamesSql, user.roles);

			PreparedStatement ps = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserRoleSql);
			try {
				for (int id : roleid) {
					ps.setInt(1, userid);
					ps.setInt(2, id);
					ps.executeUpdate();
				}
			} finally {
				ps.close();
			}
		}

		// An OAuth row needs a non-blank openID and a non-null loginType; otherwise none is
		// written.
		if (StringUtils.isNotBlank(openID) && loginType != null) {
			PreparedStatement ps = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertOAuthInfoSql);
			try {
				ps.setString(1, openID);
				ps.setInt(2, userid);
				ps.setString(3, loginType);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}

		after();
		return null;
	}

	protected void after() throws SQLException {
		// do nothing for default.
	}

	protected void before() throws SQLException {
		// do nothing for default.
	}

	protected abstract int getUserId() throws SQLException;
}
