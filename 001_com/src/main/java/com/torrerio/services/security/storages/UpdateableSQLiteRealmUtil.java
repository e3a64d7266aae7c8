/*
 * Holds the SQL text and the small JDBC helpers shared by the SQLite security storage, covering
 * users, roles, user groups, resources, OAuth links and permissions. Most statements are
 * parameterised strings bound by index. The in (%s) slots take a placeholder list such as the one
 * buildPlaceholders builds, and other %s slots take table, column, where or order text through
 * String.format. The helpers run on a Connection supplied by the caller: selectIdsInNames maps
 * names to row ids, and getOrCreateResourceIds returns ids for resource names, inserting any that
 * are missing and reading each new id through getGeneratedKeyId. Every member is static and the
 * class cannot be instantiated.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 为 SQLite 存储驱动提供一些通用的方法。
 * 
 * 
 */
public final class UpdateableSQLiteRealmUtil {

    static final String deniedPrefix = "denied:";
    /**
     * Length of deniedPrefix, which is 7 characters for "denied:".
     */
    static final int deniedPrefixLength = deniedPrefix.length();
    /**
     * The format slots are the counted column, the table and the filter column. The single ? is
     * the value to match. Identifiers go in through String.format and are not bound.
     */
    static final String countByColumnSql = "select count(%s) from %s where %s = ?;";
    /**
     * The format slots are the selected column, the table, the filter column and then the
     * placeholder list.
     */
    static final String selectByColumnInSql = "select %s from %s where %s in (%s);";
    /**
     * Both inserts set username and description. This one stores a password, and the next fills
     * extendedstorate instead, so that statement gives no value for password.
     */
    static final String insertUserSql = "insert into users(username,password,description) values(?,?,?);";
    static final String insertUserExtendedSql = "insert into users(username,extendedstorate,description) values(?,?,?);";
    static final String selectUserIdsSql = "select id from users where username in (%s);";
    static final String selectAllUsersSql = "select username,password,description,lockedtimestamp,expirationtime from users;";
    static final String selectUsernamesSql = "select username from users;";
    /**
     * The %s takes the whole clause, including its where keyword.
     */
    static final String selectUsernamesWhereSql = "select username from users %s;";
    /**
     * The two ? are SQLite's limit offset and row count, in that order. For example, binding 20
     * and 10 returns rows 21 to 30 ordered by username.
     */
    static final String selectUsersPageSql = "select username,password,description,lockedtimestamp,expirationtime from users order by username limit ?,?;";
    /**
     * The %s is the bare condition, because the where keyword is already in the text.
     */
    static final String countUsersWhereSql = "select count(*) from users where %s;";
    static final String countUsersSql = "select count(*) from users";
    /**
     * The first %s is the condition and the second is the order by expression. After formatting,
     * bind the offset and then the row count.
     */
    static final String selectUsersWhereOrderPageSql = "select username,password,description,lockedtimestamp,expirationtime from users where %s order by %s limit ?,?;";
    /**
     * Selects users linked through user_roles to the role named SYSTEM. The where test on
     * user_roles.roleid drops users with no such link despite the left join.
     */
    static final String selectSystemUsersSql = "select username,password,description,lockedtimestamp,expirationtime from users"
            + " left join user_roles on users.id = user_roles.userid where user_roles.roleid in"
            + " (select id from roles where rolename = 'SYSTEM');";
    static final String selectUserByUsernameSql = "select username,password,description,lockedtimestamp,expirationtime from users "
            + "where username = ?;";
    static final String countRowsSql = "select count(id) from %s;";
    /**
     * Unlike selectUserByUsernameSql, this also returns the row id and extendedstorate.
     */
    static final String selectUserWithIdSql = "select id,username,password,description,extendedstorate,expirationtime from users where username = ?;";
    /**
     * The bind order is new username, password, description, expirationtime and then the row id.
     */
    static final String updateUserSql = "update users set username = ?, password = ?, description = ?, expirationtime = ? where id = ?;";
    static final String updateUserLockedTimestampSql = "update users set lockedtimestamp = ? where username = ?;";
    /**
     * Table and column names come from SQLiteStorageInitializer. The bind order is the
     * last-modified value, the former passwords, the username and then the user id.
     */
    static final String updatePasswordLastModifiedSql = "update "
            + SQLiteStorageInitializer.TABLENAME_USER_PASSWORDLASTMODIFIED + " set "
            + SQLiteStorageInitializer.COLNAME_PASSWORDLASTMODIFIED + " = ?, "
            + SQLiteStorageInitializer.COLNAME_FORMERPASSWORDS + " = ?, username = ?  where userid = ?;";
    static final String deleteUsersSql = "delete from users where username in (%s);";
    static final String deleteFormerPasswordsSql = "delete from user_formerpasswords where username in (%s);";
    static final String insertUserRoleSql = "insert into user_roles(userid,roleid) values(?,?);";
    static final String countSystemRoleUsersSql = "select count(distinct(userid)) from user_roles inner join users on users.id = user_roles.userid "
            + "where roleid in (select id from roles where rolename = 'SYSTEM') and users.username in (?);";
    /**
     * Only the table name comes from SQLiteStorageInitializer, and the column list is written out
     * here. The bind order is user id, username, last-modified value and former passwords.
     */
    static final String insertPasswordLastModifiedSql = "insert into "
            + SQLiteStorageInitializer.TABLENAME_USER_PASSWORDLASTMODIFIED
            + "(userid,username,passwordlastmodified,formerpasswords) values(?,?,?,?);";
    static final String deleteUserRolesByRoleSql = "delete from user_roles where roleid = ?;";
    static final String deleteUserRolesByUserSql = "delete from user_roles where userid = ?;";
    static final String insertRoleSql = "insert into roles(rolename,description) values(?,?);";
    static final String selectRolesSql = "select id,rolename,description from roles";
    /**
     * Bind the offset and then the row count, with rows ordered by rolename.
     */
    static final String selectRolesPageSql = "select id,rolename,description from roles order by rolename limit ?,? ";
    static final String selectRoleByNameSql = "select id,rolename,description from roles where rolename = ?";
    /**
     * Bind the new name, the description and then the role id.
     */
    static final String updateRoleSql = "update roles set rolename = ? , description = ? where id = ? ; ";
    static final String selectRoleIdsSql = "select id from roles where rolename in (%s);";
    static final String selectRoleIdNamesSql = "select id,rolename from roles where rolename in (%s);";
    static final String deleteRolesSql = "delete from roles where rolename in (%s);";
    /**
     * The bind order is role id, permission, resource id and permission pattern.
     */
    static final String insertRolePermissionSql = "insert into roles_permissions"
            + "(roleid,permission,resourceid,permissionpattern) values(?,?,?,?);";
    /**
     * SQLite replace substitutes every occurrence of the first bound string with the second in
     * each permission of the given resource id. For example, binding old and new turns
     * interface:old:read into interface:new:read, and any other "old" substring in that permission
     * is changed too.
     */
    static final String replaceRolePermissionSql = "update roles_permissions set permission"
            + " = replace(permission, ?, ?) where resourceid = ?;";
    static final String selectRolePermissionPatternSql = "select id,permissionpattern from roles_permissions where resourceid = ?;";
    static final String updateRolePermissionSql = "update roles_permissions set permission = ? where id = ?;";
    static final String selectAllRolePermissionsSql = "select roleid,resourceid,permission from roles_permissions;";
    static final String deleteRolePermissionsByRoleSql = "delete from roles_permissions where roleid = ?;";
    static final String deleteRolePermissionsByResourceSql = "delete from roles_permissions where resourceid in (%s);";
    static final String selectResourceIdsByNameSql = "select id,resourcename from resources where resourcename in (%s);";
    /**
     * Joins resources to roles_permissions to roles, giving one row per permission entry with the
     * resource name, permission, role name and pattern under aliased column names.
     */
    static final String selectResourcePermissionsSql = "select resources.resourcename as resourcename,roles_permissions.permission as permission,"
            + "roles.rolename as rolename,roles_permissions.permissionpattern as pattern from resources join roles_permissions on"
            + " resources.id = roles_permissions.resourceid join roles on roles_permissions.roleid = roles.id where resources.resourcename in (%s);";
    static final String selectResourceIdSql = "select id from resources where resourcename = ?;";
    static final String updateResourceNameSql = "update resources set resourcename = ? where id = ?;";
    static final String insertResourceSql = "insert into resources(resourcename) values(?);";
    static final String deleteResourcesSql = "delete from resources where resourcename in (%s);";
    static final String selectRoleNamesByUsernameSql = "select rolename from usernames_rolenames where username = ?;";
    static final String publishAction = "publish";
    static final String selectUserGroupsSql = "select name, description from usergroups;";
    static final String selectUserGroupsPageSql = "select name, description from usergroups order by name limit ?,?;";
    /**
     * Resolves a group name to its members' usernames through the user_usergroups link table.
     */
    static final String selectUsersByUserGroupSql = "select u.username from users as u join user_usergroups as a on u.id = a.userid join usergroups as g on g.id = a.usergroupid where g.name = ?;";
    static final String selectRolesByUserGroupSql = "select r.rolename from roles as r join usergroup_roles as a on r.id = a.roleid join usergroups as g on g.id = a.usergroupid where g.name = ?;";
    static final String insertUserGroupRoleSql = "insert into usergroup_roles(usergroupid,roleid) values(?,?);";
    static final String insertUserUserGroupSql = "insert into user_usergroups(userid,usergroupid) values(?,?);";
    static final String insertUserGroupSql = "insert into usergroups(name,description) values(?,?);";
    static final String deleteUserGroupsSql = "delete from usergroups where name in (%s);";
    static final String selectUserGroupByNameSql = "select id,name,description from usergroups where name = ?;";
    static final String updateUserGroupSql = "update usergroups set name = ?, description = ? where id = ?;";
    static final String deleteUserGroupRolesSql = "delete from usergroup_roles where usergroupid = ?;";
    static final String deleteUserUserGroupsSql = "delete from user_usergroups where usergroupid = ?;";
    static final String selectUserGroupIdsSql = "select id from usergroups where name in (%s);";
    /**
     * Both this and the next statement walk the same link tables as the statements above, but in
     * the opposite direction, from a username or rolename to group names.
     */
    static final String selectUserGroupNamesByUsernameSql = "select g.name from usergroups as g join user_usergroups as a on g.id = a.usergroupid join users as u on u.id = a.userid where u.username = ?;";
    static final String selectUserGroupNamesByRoleSql = "select g.name from usergroups as g join usergroup_roles as a on g.id = a.usergroupid join roles as r on r.id = a.roleid where r.rolename = ?;";
    static final String selectRoleNamesByUserSql = "select rolename from users join user_roles on users.id = user_roles.userid"
            + " join roles on user_roles.roleid = roles.id where username = ?;";
    static final String selectUsernamesByRoleSql = "select username from users join user_roles on users.id = user_roles.userid "
            + "join roles on user_roles.roleid = roles.id where rolename = ?;";
    static final String deleteUserUserGroupsByUserSql = "delete from user_usergroups where userid = ?;";
    static final String deleteUserGroupRolesByRoleSql = "delete from usergroup_roles where roleid = ?;";
    static final String insertOAuthInfoSql = "insert into oauthinfos(openid,userid,logintype) values(?,?,?);";
    /**
     * The openid and the login type must both match, so the same openid under two login types maps
     * to separate users.
     */
    static final String selectUsernameByOpenIdSql = "select username from users as u join oauthinfos as a on u.id = a.userid "
            + "where a.openid = ? and a.logintype= ?;";
    static final String selectUserIdByUsernameSql = "select id from users where username = ?;";
    static final String selectPasswordLastModifiedSql = "select "
            + SQLiteStorageInitializer.COLNAME_PASSWORDLASTMODIFIED + " from "
            + SQLiteStorageInitializer.TABLENAME_USER_PASSWORDLASTMODIFIED + " where username = ?;";

    static final String selectFormerPasswordsByUserIdSql = "select "
            + SQLiteStorageInitializer.COLNAME_FORMERPASSWORDS + " from "
            + SQLiteStorageInitializer.TABLENAME_USER_PASSWORDLASTMODIFIED + " where userid = ?;";
    static final String selectFormerPasswordsByUsernameSql = "select "
            + SQLiteStorageInitializer.COLNAME_FORMERPASSWORDS + " from "
            + SQLiteStorageInitializer.TABLENAME_USER_PASSWORDLASTMODIFIED + " where username = ?;";
    static final String interfacePrincipalPrefix = "interface^";
    static final String componentPrincipalPrefix = "component^";

    static final String selectShiroPermissionsSql = "select shiropermission from permissions"
            + " where principal in (%s)";
    static final String selectShiroPermissionByPrincipalSql = "select shiropermission from permissions"
            + " where principal = ?;";
    /**
     * The filters are fixed literals: only principal type 2 and resource types 3, 7 and 8 are
     * returned for the listed principals.
     */
    static final String selectPermissionsByPrincipalsSql = "select permission,resource,principal,resourcetype"
            + " from permissions where principal in (%s) and principaltype = 2 and resourcetype in (3, 7, 8) ;";
    static final String insertPermissionSql = "insert into permissions"
            + " (principal, permission, shiropermission, resource, resourcetype, principaltype)"
            + " values(?, ?, ?, ?, ?, ?);";
    /**
     * For the listed resources, moves grants held by ROLE^EVERYONE to ROLE^USER, limited to rows
     * with resource type 7 and principal type 2.
     */
    static final String updateEveryonePermissionPrincipalSql = "update permissions"
            + " set principal = 'ROLE^USER' where resource in (%s) "
            + " and principal = 'ROLE^EVERYONE' and resourcetype = 7 and principaltype = 2;";
    /**
     * Bind the resource type at index 1, so the resource list placeholders start at index 2.
     */
    static final String deletePermissionsByResourceTypeSql = "delete from permissions"
            + " where resourcetype = ? and resource in (%s);" ;
    /**
     * Deletes the principal's rows only for resource types 3, 5, 7 and 8, so rows of other types
     * remain.
     */
    static final String deleteUserPermissionsByPrincipalSql = "delete from permissions"
            + " where resourcetype in (3, 5, 7, 8) and principaltype = 2 and principal = ?;";
    static final String deletePermissionsByResourceIdSql = "delete from permissions"
            + " where resource = ? and resourcetype= ?;";
    /**
     * The bind order is new resource, new shiro permission, old resource, old shiro permission and
     * resource type, which mirrors the fields of UpdateResourceNameParameter. Both old values must
     * match for a row to change.
     */
    static final String updatePermissionResourceSql = "update permissions"
            + " set resource = ?, shiropermission = ? where resource = ? and shiropermission = ? and resourcetype = ?;";
    static final String deletePermissionsByPrincipalsSql = "delete from permissions"
            + " where principal in (%s);";
    /**
     * In SQLite, permission & 1 is true when the lowest bit is set, so a permission of 3 matches
     * and 2 does not.
     */
    static final String selectEveryoneResourcesSql = "select resource from permissions"
            + " where resourcetype = 7 and principal = 'ROLE^EVERYONE' and permission & 1;";
    static final String selectResourcePermissionRowsSql = "select permission,principal,resource from permissions where resourcetype = 7;";

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private UpdateableSQLiteRealmUtil() {
    }

    /**
     * Reads the first column of the first generated-key row. The statement must have been prepared
     * with RETURN_GENERATED_KEYS and already executed. A null or empty key set raises SQLException
     * instead of returning a default value.
     */
    static int getGeneratedKeyId(PreparedStatement preparedStatement) throws SQLException {
        ResultSet resultSet = preparedStatement.getGeneratedKeys();
        try {
            if (resultSet != null && resultSet.next()) {
                return resultSet.getInt(1);
            }
        } finally {
            SQLiteUtil.closeQuietly(resultSet);
        }
        throw new SQLException("No key generated.");
    }

    /**
     * Resolves names to ids with a single in query. Names are de-duplicated first, so {a, b, a}
     * produces two placeholders. Ids come back in database order, not input order, and names with
     * no row are simply absent from the list.
     */
    static List<Integer> selectIdsInNames(Connection connection, String sql, String[] names)
            throws SQLException {
        Set<String> set = new HashSet<String>(Arrays.asList(names));
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            preparedStatement = connection.prepareStatement(String.format(sql, buildPlaceholders(set
                    .size())));
            int i = 0;
            // Binding walks the same set that sized the placeholder list, so each ? receives
            // exactly one name. JDBC indexes start at 1.
            for (String string : set) {
                ++i;
                preparedStatement.setString(i, string);
            }
            resultSet = preparedStatement.executeQuery();
            List<Integer> list = new LinkedList<Integer>();
            while (resultSet.next()) {
                list.add(resultSet.getInt(1));
            }
            return list;
        } finally {
            SQLiteUtil.closeQuietly(resultSet, preparedStatement, connection);
        }
    }

    /**
     * Builds a comma-separated run of question marks for an in clause: a size of 1 gives ?, and a
     * size of 3 gives ?,?,?.
     */
    static String buildPlaceholders(int size) {
        return "?" + StringUtils.repeat(",?", size - 1);
    }

    // 查询已有资源的 id，不存在的资源会被新建；names 中已存在的名称会被移除
    static Map<String, GetResourceIdResult> getOrCreateResourceIds(Connection connection, Set<String> names)
            throws SQLException {
        // Works in two phases on the caller's connection: one in query for names that already
        // exist, then one insert per remaining name. Example: for names {a, b} with a stored as id
        // 4, the result maps a to (4, false), inserts b and maps it to its generated key, say (9,
        // true), and leaves names as {b}. Only statements and result sets are passed to
        // closeQuietly here, so the connection stays with the caller.
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        Map<String, GetResourceIdResult> results = new HashMap<String, GetResourceIdResult>();
        try {
            preparedStatement =
                    connection.prepareStatement(String.format(selectResourceIdsByNameSql, buildPlaceholders(names.size())));
            int index = 0;
            for (String name : names) {
                preparedStatement.setString(++index, name);
            }
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                String name = resultSet.getString(2);
                // Removing the found names is what limits the insert phase to the missing ones. As
                // a side effect, the caller's set is changed.
                names.remove(name);
                results.put(name, new GetResourceIdResult(resultSet.getInt(1)));
            }
        } finally {
            // The select statement is released here, before preparedStatement is reassigned to the
            // insert.
            SQLiteUtil.closeQuietly(resultSet, preparedStatement);
        }
        try {
            // RETURN_GENERATED_KEYS lets getGeneratedKeyId read the id of each new row.
            preparedStatement = connection.prepareStatement(insertResourceSql, Statement.RETURN_GENERATED_KEYS);
            for (String name : names) {
                preparedStatement.setString(1, name);
                preparedStatement.executeUpdate();
                // Each insert runs before its key is read. If any insert fails, the loop stops and
                // the map built so far is not returned.
                results.put(name, new GetResourceIdResult(getGeneratedKeyId(preparedStatement), true));
            }
            return results;
        } finally {
            SQLiteUtil.closeQuietly(preparedStatement);
        }
    }

    /**
     * Pairs a resource id with whether getOrCreateResourceIds inserted that resource during the
     * current call.
     */
    static class GetResourceIdResult {
        public int id;
        public boolean isNew;

        /**
         * Used for rows that already existed, so isNew is false.
         */
        public GetResourceIdResult(int id) {
            this(id, false);
        }
        
        public GetResourceIdResult(int id, boolean isNew) {
            this.id = id;
            this.isNew = isNew;
        }
        
        /**
         * Returns only the id and ignores isNew.
         */
        public int intValue() {
            return this.id;
        }
    }

    /**
     * A one-element set of role names.
     */
    final static Set<String> systemInterfaceViewRoles = new HashSet<String>(Arrays.asList("ROLE^SYSTEM_INTERFACE_VIEW"));
    final static String publisherRole = "ROLE^PUBLISHER";

    /**
     * Splitting on commas yields seven entries: six type:* patterns plus publishAction. The list
     * is unmodifiable, so add or remove throws UnsupportedOperationException.
     */
    final static Collection<String> wildcardResourcePatterns = Collections
            .unmodifiableList(Arrays.asList(StringUtils.split("interface:*,instance:*,component:*"
                                                + ",componentset:*,provider:*,providerset:*" + "," + publishAction, ',')));
}
