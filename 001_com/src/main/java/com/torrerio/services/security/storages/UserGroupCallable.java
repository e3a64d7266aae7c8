/*
 * Template for attaching users and roles to a user group over the inherited connection. call asks
 * the subclass once for the group's row id, resolves member usernames and role names to ids, and
 * then inserts one user_usergroups row per user id and one usergroup_roles row per role id. Unlike
 * UserCallable, it has no before or after hooks.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.security.UserGroup;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 新建用户组的 Callable。
 * 
 * 
 */
abstract class UserGroupCallable extends ConnectionAware<Void> {

    protected UserGroup userGroup;

    public UserGroupCallable(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    @Override
    public Void call() throws SQLException {
        int userGroupId = getUserGroupId();
        PreparedStatement preparedStatement;
        if (ArrayUtils.isNotEmpty(this.userGroup.users)) {
            // The literal SQL matches selectUserIdsSql. Unknown usernames yield no id and are
            // skipped, and duplicates are collapsed.
            List<Integer> userIds = UpdateableSQLiteRealmUtil.selectIdsInNames(connection, "select id from users where username in (%s);", this.userGroup.users);
            preparedStatement = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserUserGroupSql);
            try {
                for (int userId : userIds) {
                    preparedStatement.setInt(1, userId);
                    // User id goes first and group id second, matching the column order of
                    // insertUserUserGroupSql.
                    preparedStatement.setInt(2, userGroupId);
                    preparedStatement.executeUpdate();
                }
            } finally {
                // The statement is closed even if an insert fails part way through the list.
                preparedStatement.close();
            }
        }
        if (ArrayUtils.isNotEmpty(this.userGroup.roles)) {
            // The literal SQL matches selectRoleIdsSql, with the same handling of unknown and
            // duplicate names.
            List<Integer> roleIds = UpdateableSQLiteRealmUtil.selectIdsInNames(connection, "select id from roles where rolename in (%s);", this.userGroup.roles);
            preparedStatement = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserGroupRoleSql);
            try {
                for (int roleId : roleIds) {
                    // Group id goes first here, matching the column order of
                    // insertUserGroupRoleSql.
                    preparedStatement.setInt(1, userGroupId);
                    preparedStatement.setInt(2, roleId);
                    preparedStatement.executeUpdate();
                }
            } finally {
                preparedStatement.close();
            }
        }
        return null;
    }

    /**
     * Must return the usergroups row id that both link tables refer to.
     */
    protected abstract int getUserGroupId() throws SQLException;

}
