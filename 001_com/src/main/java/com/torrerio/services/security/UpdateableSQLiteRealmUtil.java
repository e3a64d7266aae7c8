/*
 * Holds the SQL text shared by the user, role, user group, resource and permission callables, plus
 * small JDBC helpers that build IN-lists, look up ids by name, count rows and read generated keys.
 * Templates containing %s are completed with String.format before they are prepared, usually with
 * placeholders(n) so that n names can be bound as parameters. The helpers close the statements and
 * result sets they open through SQLiteUtil.close in finally blocks.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

final class UpdateableSQLiteRealmUtil {
	static final String deniedPrefix = "denied:";
	/**
	 * Equals 7, the length of "denied:".
	 */
	static final int deniedPrefixLength = deniedPrefix.length();

	/**
	 * Three %s slots: the counted column, the table, then the column compared with the single
	 * bound parameter.
	 */
	static final String countWhereSql = "select count(%s) from %s where %s = ?;";
	/**
	 * Four %s slots: selected columns, table, tested column, and a placeholder list such as the
	 * one placeholders builds.
	 */
	static final String selectInSql = "select %s from %s where %s in (%s);";

	// user related sqls

	static final String insertUserSql = "insert into users(username,password,description) values(?,?,?);";
	static final String insertUserWithExtendedStorageSql = "insert into users(username,extendedstorate,description) values(?,?,?);";
	/**
	 * The %s takes a placeholder list; queryIdsByNames fills it and binds one distinct name per ?.
	 */
	static final String selectUserIdsByNamesSql = "select id from users where username in (%s);";
	static final String selectAllUsersSql = "select username,password,description from users;";
	/**
	 * SQLite's limit ?,? takes the offset first and the row count second, so binding 20 and 10
	 * returns rows 21 to 30 in username order.
	 */
	static final String selectUsersPageSql = "select username,password,description from users order by username limit ?,?;";
	static final String selectUserByNameSql = "select username,password,description from users where username = ?;";
	/**
	 * The %s is a table name, which countRows puts into the SQL text because identifiers cannot be
	 * bound as parameters.
	 */
	static final String countRowsSql = "select count(id) from %s;";
	static final String selectUserDetailsSql = "select id,username,password,description,extendedstorate from users where username = ?;";
	static final String updateUserSql = "update users set username = ?, password = ?, description = ? where id = ?;";
	/**
	 * Parameters bind in order: last-modified value, former passwords, username, then the userid
	 * that selects the row.
	 */
	static final String updateFormerPasswordsSql = "update user_formerpasswords set passwordlastmodified = ?, "
			+ "formerpasswords = ?, username = ?  where userid = ?;";
	static final String deleteUsersByNamesSql = "delete from users where username in (%s);";
	/**
	 * Column order is userid then roleid, which RoleCallable and UserCallable follow when binding.
	 */
	static final String insertUserRoleSql = "insert into user_roles(userid,roleid) values(?,?);";
	static final String insertFormerPasswordSql = "insert into user_formerpasswords"
			+ "(userid,username,passwordlastmodified,formerpasswords) values(?,?,?,?);";
	static final String deleteUserRolesByRoleSql = "delete from user_roles where roleid = ?;";
	static final String deleteUserRolesByUserSql = "delete from user_roles where userid = ?;";

	// role related sqls

	static final String insertRoleSql = "insert into roles(rolename,description) values(?,?);";
	static final String selectAllRolesSql = "select id,rolename,description from roles";
	static final String selectRolesPageSql = "select id,rolename,description from roles order by rolename limit ?,? ";
	static final String selectRoleByNameSql = "select id,rolename,description from roles where rolename = ?";
	static final String updateRoleSql = "update roles set rolename = ? , description = ? where id = ? ; ";
	static final String selectRoleIdsByNamesSql = "select id from roles where rolename in (%s);";
	static final String selectRoleIdNamesByNamesSql = "select id,rolename from roles where rolename in (%s);";
	static final String deleteRolesByNamesSql = "delete from roles where rolename in (%s);";
	static final String insertRolePermissionSql = "insert into roles_permissions(roleid,permission,resourceid,permissionpattern)"
			+ " values(?,?,?,?);";
	/**
	 * SQL replace substitutes every occurrence of the first bound string with the second inside
	 * the permission text, for all rows of the given resourceid.
	 */
	static final String replacePermissionByResourceSql = "update roles_permissions set permission = replace(permission, ?, ?) where resourceid = ?;";
	static final String selectPermissionPatternsSql = "select id,permissionpattern from roles_permissions where resourceid = ?;";
	static final String updateRolePermissionSql = "update roles_permissions set permission = ? where id = ?;";
	static final String selectAllRolePermissionsSql = "select roleid,resourceid,permission from roles_permissions;";
	static final String deleteRolePermissionsByRoleSql = "delete from roles_permissions where roleid = ?;";
	/**
	 * Resource ids fill the %s list, so the permissions of several resources are deleted with one
	 * statement.
	 */
	static final String deleteRolePermissionsByResourceSql = "delete from roles_permissions where resourceid in (%s);";
	/**
	 * Also returns resourcename so resolveResourceIds can match each id back to the name it
	 * queried.
	 */
	static final String selectResourceIdsByNamesSql = "select id,resourcename from resources where resourcename in (%s);";
	/**
	 * Inner joins drop resources that have no permission rows and permission rows whose role is
	 * not found.
	 */
	static final String selectResourcePermissionDetailsSql = "select resources.resourcename as resourcename,"
			+ "roles_permissions.permission as permission,roles.rolename as rolename,"
			+ "roles_permissions.permissionpattern as pattern from resources "
			+ "join roles_permissions on resources.id = roles_permissions.resourceid "
			+ "join roles on roles_permissions.roleid = roles.id "
			+ "where resources.resourcename in (%s);";
	static final String selectResourceIdByNameSql = "select id from resources where resourcename = ?;";
	static final String updateResourceNameSql = "update resources set resourcename = ? where id = ?;";
	static final String insertResourceSql = "insert into resources(resourcename) values(?);";
	static final String deleteResourcesByNamesSql = "delete from resources where resourcename in (%s);";

	// usernames_rolenames view sqls
	static final String selectRoleNamesByUsernameSql = "select rolename from usernames_rolenames where username = ?;";

	static final String publishPermission = "publish";

	// usergroup related sqls

	static final String selectAllUserGroupsSql = "select name, description from usergroups;";
	static final String selectUserGroupsPageSql = "select name, description from usergroups order by name limit ?,?;";
	/**
	 * Users of a group are reached through the user_usergroups link table, matched by the group's
	 * name.
	 */
	static final String selectUsersInGroupSql = "select u.username from users as u "
			+ "join user_usergroups as a on u.id = a.userid "
			+ "join usergroups as g on g.id = a.usergroupid where g.name = ?;";
	static final String selectRolesInGroupSql = "select r.rolename from roles as r "
			+ "join usergroup_roles as a on r.id = a.roleid "
			+ "join usergroups as g on g.id = a.usergroupid where g.name = ?;";
	/**
	 * Group id first, role id second; RoleCallable and UserGroupCallable bind in that order.
	 */
	static final String insertUserGroupRoleSql = "insert into usergroup_roles(usergroupid,roleid) values(?,?);";
	/**
	 * User id first, group id second.
	 */
	static final String insertUserUserGroupSql = "insert into user_usergroups(userid,usergroupid) values(?,?);";
	static final String insertUserGroupSql = "insert into usergroups(name,description) values(?,?);";
	static final String deleteUserGroupsByNamesSql = "delete from usergroups where name in (%s);";
	static final String selectUserGroupByNameSql = "select id,name,description from usergroups where name = ?;";
	static final String updateUserGroupSql = "update usergroups set name = ?, description = ? where id = ?;";

	static final String deleteUserGroupRolesByGroupSql = "delete from usergroup_roles where usergroupid = ?;";
	static final String deleteUserUserGroupsByGroupSql = "delete from user_usergroups where usergroupid = ?;";
	static final String selectUserGroupIdsByNamesSql = "select id from usergroups where name in (%s);";

	// usergroup name lookup sqls

	static final String selectGroupNamesByUsernameSql = "select g.name from usergroups as g "
			+ "join user_usergroups as a on g.id = a.usergroupid "
			+ "join users as u on u.id = a.userid where u.username = ?;";
	/**
	 * Lists the groups that hold the named role through usergroup_roles.
	 */
	static final String selectGroupNamesByRoleNameSql = "select g.name from usergroups as g "
			+ "join usergroup_roles as a on g.id = a.usergroupid "
			+ "join roles as r on r.id = a.roleid where r.rolename = ?;";

	// user, usergroup and role relation sqls

	static final String selectRoleNamesOfUserSql = "select rolename from users "
			+ "join user_roles on users.id = user_roles.userid "
			+ "join roles on user_roles.roleid = roles.id "
			+ "where username = ?;";
	/**
	 * Reads the usernames_rolenames view, the counterpart of the role-name lookup by username.
	 */
	static final String selectUsernamesByRoleSql = "select username from usernames_rolenames where rolename = ?;";
	static final String deleteUserUserGroupsByUserSql = "delete from user_usergroups where userid = ?;";
	static final String deleteUserGroupRolesByRoleSql = "delete from usergroup_roles where roleid = ?;";

	// OAuth related sqls
	static final String insertOAuthInfoSql = "insert into oauthinfos(openid,userid,logintype) values(?,?,?);";
	/**
	 * A user is matched by both openid and logintype, so the same openid under another login type
	 * finds nothing.
	 */
	static final String selectUsernameByOpenIdSql = "select username from users as u "
			+ "join oauthinfos as a on u.id = a.userid where a.openid = ? and a.logintype= ?;";

	static final String selectUserIdByNameSql = "select id from users where username = ?;";

	// 引入历史密码相关
	static final String selectPasswordModifiedSql = "select passwordlastmodified from user_formerpasswords where username = ?;";
	/**
	 * Same column as the by-username query below, keyed by userid instead.
	 */
	static final String selectFormerPasswordsByUserIdSql = "select formerpasswords from user_formerpasswords where userid = ?;";
	static final String selectFormerPasswordsByUsernameSql = "select formerpasswords from user_formerpasswords where username = ?;";

	private UpdateableSQLiteRealmUtil() {
		// not to be initiated.
	}

	/**
	 * Returns the first column of the first generated-key row of the statement just executed, so
	 * ps must have been prepared with RETURN_GENERATED_KEYS, as resolveResourceIds does. The key
	 * result set is closed before returning, and a null or empty key set ends in an SQLException
	 * instead of a default id.
	 */
	static int getGeneratedKey(PreparedStatement ps) throws SQLException {
		ResultSet rs = ps.getGeneratedKeys();
		try {
			if (rs != null && rs.next()) {
				return rs.getInt(1);
			}
		} finally {
			SQLiteUtil.close(rs);
		}
		throw new SQLException("No key generated.");
	}

	/**
	 * Fills the template's %s with one ? per distinct name and returns the ids of the rows that
	 * matched. Duplicates are dropped by the HashSet, so {"a","a","b"} gives "?,?" and two
	 * bindings; names with no row add no id, so the list can be shorter than the input, and its
	 * order follows the query result, not the array.
	 */
	static List<Integer> queryIdsByNames(Connection connection, String queryJspl, String[] names) throws SQLException {
		Set<String> nameSet = new HashSet<String>(Arrays.asList(names));
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Prepared outside the try, so a failure here leaves nothing open for the finally block to
		// close.
		ps = connection.prepareStatement(String.format(queryJspl, placeholders(nameSet.size())));

		try {
			int i = 0;
			for (String name : nameSet) {
				// Pre-increment gives JDBC's 1-based parameter indexes 1..n in the set's iteration
				// order.
				ps.setString(++i, name);
			}

			rs = ps.executeQuery();
			List<Integer> ids = new LinkedList<Integer>();
			while (rs.next()) {
				ids.add(rs.getInt(1));
			}
			return ids;
		} finally {
			SQLiteUtil.close(rs, ps, null);
		}
	}

	/**
	 * Builds n comma-separated ? marks: for 3, "?" plus ",?" repeated twice gives "?,?,?".
	 */
	static String placeholders(int numberOfPlaceholders) {
		return "?" + StringUtils.repeat(",?", numberOfPlaceholders - 1);
	}

	/**
	 * Runs count(id) on the named table and returns that count, or 0 if no row comes back.
	 */
	static int countRows(Connection conn, String tableName) throws SQLException {
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			rs = st.executeQuery(String.format(countRowsSql, tableName));
			if (rs.next()) {
				return rs.getInt(1);
			}
            return 0;
		} finally {
			SQLiteUtil.close(rs, st, null);
		}
	}

	/**
	 * Maps each resource name to its id, inserting names that are not yet stored, and modifies the
	 * given set along the way. For {"a","b"} with only "a" stored, "a" maps to its stored id with
	 * isNew false, "b" to its new key with isNew true, and the caller's set ends as {"b"}.
	 */
	static Map<String, GetResourceIdResult> resolveResourceIds(Connection connection, Set<String> resources)
			throws SQLException {

		// Existing resources are looked up first; the rest are inserted and removed from nothing but the input set.
		Map<String, GetResourceIdResult> resourceIds = new HashMap<String, GetResourceIdResult>();
		PreparedStatement ps = connection.prepareStatement(String.format(selectResourceIdsByNamesSql,
				placeholders(resources.size())));
		ResultSet rs = null;

		try {
			int i = 0;
			for (String res : resources) {
                ps.setString(++i, res);
			}

			rs = ps.executeQuery();
			while (rs.next()) {
				String res = rs.getString(2);
				// Removing found names leaves only those that still need an insert in the loop
				// below.
				resources.remove(res);
				resourceIds.put(res, new GetResourceIdResult(rs.getInt(1)));
			}
			// The lookup statement is closed before ps is reused for inserts; the finally block
			// closes whichever statement ps holds last.
			ps.close();

			// RETURN_GENERATED_KEYS lets getGeneratedKey read each new row's id.
			ps = connection.prepareStatement(insertResourceSql, Statement.RETURN_GENERATED_KEYS);
			for (String res : resources) {
				ps.setString(1, res);
				ps.executeUpdate();
				resourceIds.put(res, new GetResourceIdResult(getGeneratedKey(ps), true));
			}
			return resourceIds;
		} finally {
			SQLiteUtil.close(rs, ps, null);
		}
	}

	/**
	 * Pairs a resource id with whether resolveResourceIds inserted it during that call.
	 */
	static class GetResourceIdResult {
		public int id;
		public boolean isNew;

		public GetResourceIdResult(int id) {
			this(id, false);
		}

		public GetResourceIdResult(int id, boolean isNew) {
			super();
			this.id = id;
			this.isNew = isNew;
		}

		/**
		 * Returns the same value as the id field.
		 */
		public int intValue() {
			return id;
		}
	}

}
