/*
 * Template for adding a user's links in one pass over the connection inherited from
 * ConnectionAware. call runs the before hook, gets the user's row id from the subclass, inserts
 * user group, role and OAuth rows as the data requires, and then runs the after hook. Group and
 * role names are turned into ids through UpdateableSQLiteRealmUtil.selectIdsInNames. Subclasses
 * supply getUserId and may override the empty hooks.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.security.User;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 新建用户的 Callable。
 * 
 * 
 */
abstract class UserCallable extends ConnectionAware<Void> {

    protected User user;
    /**
     * openID and loginType are optional. call writes an oauthinfos row only when openID is not
     * blank and loginType is not null.
     */
    protected String openID;
    protected String loginType;

    /**
     * Leaves both OAuth values null, so call writes no oauthinfos row.
     */
    public UserCallable(User user) {
        this(user, null, null);
    }

    public UserCallable(User user, String openID, String loginType) {
        this.user = user;
        this.openID = openID;
        this.loginType = loginType;
    }

    @Override
    public Void call() throws SQLException {
        // before runs first, then getUserId. The single id it returns is reused for every link row
        // below.
        before();
        int userId = getUserId();
        PreparedStatement preparedStatement;
        if (ArrayUtils.isNotEmpty(this.user.userGroups)) {
            // Group names with no matching row produce no id and so no link row, and duplicate
            // names are collapsed.
            List<Integer> userGroupIds = UpdateableSQLiteRealmUtil.selectIdsInNames(connection, UpdateableSQLiteRealmUtil.selectUserGroupIdsSql, this.user.userGroups);
            preparedStatement = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserUserGroupSql);
            try {
                for (int userGroupId : userGroupIds) {
                    preparedStatement.setInt(1, userId);
                    preparedStatement.setInt(2, userGroupId);
                    preparedStatement.executeUpdate();
                }
            } finally {
                // The statement is closed even when an insert throws.
                preparedStatement.close();
            }
        }
        if (ArrayUtils.isNotEmpty(this.user.roles)) {
            List<Integer> roleIds = UpdateableSQLiteRealmUtil.selectIdsInNames(connection, UpdateableSQLiteRealmUtil.selectRoleIdsSql, this.user.roles);
            preparedStatement = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertUserRoleSql);
            try {
                for (int roleId : roleIds) {
                    preparedStatement.setInt(1, userId);
                    preparedStatement.setInt(2, roleId);
                    preparedStatement.executeUpdate();
                }
            } finally {
                preparedStatement.close();
            }
        }
        // An openID made only of spaces counts as blank, so it skips the OAuth row even when
        // loginType is set.
        if (StringUtils.isNotBlank(openID) && loginType != null) {
            preparedStatement = connection.prepareStatement(UpdateableSQLiteRealmUtil.insertOAuthInfoSql);
            try {
                preparedStatement.setString(1, openID);
                preparedStatement.setInt(2, userId);
                preparedStatement.setString(3, loginType);
                preparedStatement.executeUpdate();
            } finally {
                preparedStatement.close();
            }
        }
        // after runs only if every insert above succeeded, because any SQLException leaves call
        // before reaching it.
        after();
        return null;
    }

    protected void after() throws SQLException {
    }

    protected void before() throws SQLException {
    }

    /**
     * Must return the users row id that the link rows refer to.
     */
    protected abstract int getUserId() throws SQLException;
}
