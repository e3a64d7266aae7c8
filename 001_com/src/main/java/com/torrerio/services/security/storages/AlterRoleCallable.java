/*
 * Looks up a role by its original name and throws IllegalStateException if it is absent. Otherwise
 * it updates the name and description only when either one differs. It then deletes every
 * roles_permissions, user_roles and usergroup_roles row for that id and returns the id. After this
 * call the role has no permissions, users or groups attached, even if nothing was renamed.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.security.Role;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

class AlterRoleCallable extends RoleCallable {

    //原始角色名称
    private String roleName;

    AlterRoleCallable(String name, Role role) {
        super(role);
        super.role = role;
        // roleName keeps the name the role has before the change, which is used for the lookup.
        // role holds the new values.
        roleName = name;
    }

    @Override
    protected int getRoleId() throws SQLException {
        ResultSet rs = null;
        PreparedStatement statement = null;
        // The 0 default is never returned, because a missing role throws before any later step
        // runs.
        int roleId = 0;
        boolean infoChanged = false;
        statement = connection.prepareStatement("select id,rolename,description from roles where rolename = ?");
        try {
            statement.setString(1, roleName);
            rs = statement.executeQuery();
            if (rs.next()) {
                roleId = rs.getInt(1);
                // change role information
                infoChanged = !(StringUtils.equals(role.name, rs.getString(2))
                        && StringUtils.equals(role.description, rs.getString(3)));
            } else {
                // no pre-existing role
                throw new IllegalStateException("role " + roleName + " does not exist.");
            }
        } finally {
            // The result set and statement are closed before the variable is reused for the
            // update.
            SQLiteUtil.closeQuietly(rs, statement, null);
        }

        // save new role information
        if (infoChanged) {
            try {
                statement = connection.prepareStatement(
                        "update roles set rolename = ? , description = ? where id = ? ; ");
                statement.setString(1, role.name);
                statement.setString(2, role.description);
                statement.setInt(3, roleId);
                statement.executeUpdate();
            } finally {
                SQLiteUtil.closeQuietly(statement);
            }
        }

        // delete associated role permissions
        statement = connection.prepareStatement("delete from roles_permissions where roleid = ?;");
        try {
            statement.setInt(1, roleId);
            statement.executeUpdate();
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }

        // delete associated user_roles pair
        try {
            statement = connection.prepareStatement("delete from user_roles where roleid = ?;");
            statement.setInt(1, roleId);
            statement.executeUpdate();
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }

        // delete associated usergroup_roles pair
        try {
            statement = connection.prepareStatement("delete from usergroup_roles where roleid = ?;");
            statement.setInt(1, roleId);
            statement.executeUpdate();
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }

        // The id is the same before and after a rename, because only the row's columns change.
        return roleId;
    }
}
