/*
 * Finds a user group by its original name and throws IllegalStateException if it is missing.
 * Otherwise it updates the name and description when either differs. It then deletes every
 * usergroup_roles and user_usergroups row for the group's id and returns that id. After this call
 * the group has no roles or members, whether or not anything was renamed.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

class AlterUserGroupCallable extends UserGroupCallable {
    /**
     * This is the name before the change and is used only for the lookup. userGroup carries the
     * new name and description.
     */
    private String userGroupName;

    AlterUserGroupCallable(String groupName, UserGroup userGroup) {
        super(userGroup);
        userGroupName = groupName;
    }

    @Override
    protected int getUserGroupId() throws SQLException {
        ResultSet rs = null;
        PreparedStatement statement = connection.prepareStatement(
                "select id,name,description from usergroups where " +
                        "name = ?;");
        // Stays at 0 only on the throwing path, so any value returned comes from the found row.
        int userGroupId = 0;
        boolean infoChanged = false;
        try {
            statement.setString(1, userGroupName);
            rs = statement.executeQuery();
            if (rs.next()) {
                userGroupId = rs.getInt(1);
                // Null-safe comparison. A null description matches a stored null, so an unchanged
                // group triggers no update.
                infoChanged = !(StringUtils.equals(userGroup.name, rs.getString(2))
                        && StringUtils.equals(userGroup.description, rs.getString(3)));
            } else // 用户组不存在
                throw new IllegalStateException("userGroup " + userGroupName + " does not " +
                        "exist.");
        } finally {
            // The lookup statement is closed before the variable is reassigned, so the update and
            // deletes each open and close their own statement.
            SQLiteUtil.closeQuietly(rs, statement, null);
        }

        // 更新UserGroup
        if (infoChanged) {
            try {
                statement = connection.prepareStatement(
                        "update usergroups set name = ?, description = ? where id = ?;");
                statement.setString(1, userGroup.name);
                statement.setString(2, userGroup.description);
                statement.setInt(3, userGroupId);
                statement.executeUpdate();
            } finally {
                SQLiteUtil.closeQuietly(statement);
            }
        }

        //移除当前用户组所有的关联角色
        try {
            // Role links are removed first, then member links. Both use the id found above, not
            // the possibly new name.
            statement =
                    connection
                            .prepareStatement("delete from usergroup_roles where usergroupid = ?;");
            statement.setInt(1, userGroupId);
            statement.executeUpdate();
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }


        //移除关联用户组的映射关系
        try {
            statement =
                    connection
                            .prepareStatement("delete from user_usergroups where usergroupid = ?;");
            statement.setInt(1, userGroupId);
            statement.executeUpdate();
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }
        // The id stays valid after a rename because only the name and description columns change.
        return userGroupId;
    }
}
