/*
 * Links a role to its users and user groups. A subclass supplies the role id; call() then looks up
 * the ids of the role's named users and groups and inserts one user_roles or usergroup_roles row
 * for each id found. It runs on the connection injected through ConnectionAware.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.security.Role;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 更新角色的动作
 */
abstract class RoleCallable extends ConnectionAware<Void> {
    Role role;

    RoleCallable(Role role) {
        this.role = role;
    }

    /**
     * Called first in call(); the id it returns is written into every link row.
     */
    protected abstract int getRoleId() throws SQLException;

    @Override
    public Void call() throws SQLException {
        int roleid = getRoleId();

        // A null or empty users array skips both the lookup and the inserts.
        if (ArrayUtils.isNotEmpty(role.users)) {
            // Names with no matching users row return no id and so get no link row; for users
            // {"a","b"} where only "a" exists, one row is inserted.
            List<Integer> userIds = UpdateableSQLiteRealmUtil.selectIdsInNames(connection, "select id from users where username in (%s);",
                    role.users);

            PreparedStatement userRolePstm = null;
            try {
                // One prepared statement is reused for all user ids, with both parameters rebound
                // on each pass.
                userRolePstm = connection.prepareStatement("insert into user_roles(userid,roleid) values(?,?);");

                for (Integer id : userIds) {
                    userRolePstm.setInt(1, id);
                    userRolePstm.setInt(2, roleid);
                    userRolePstm.executeUpdate();
                }
            } finally {
                if (userRolePstm != null) {
                    userRolePstm.close();
                }
            }
        }
        // A null or empty group array skips the group links entirely.
        if (ArrayUtils.isNotEmpty(role.userGroups)) {
            List<Integer> groupIds = UpdateableSQLiteRealmUtil.selectIdsInNames(connection, "select id from usergroups where name in (%s);",
                    role.userGroups);
            PreparedStatement usergroupRolePstm = null;
            try {
                // Same pattern as the user links: one statement, one executeUpdate for each group
                // id found, closed in finally.
                usergroupRolePstm = connection.prepareStatement("insert into usergroup_roles(usergroupid,roleid) values(?,?);");

                for (Integer id : groupIds) {
                    usergroupRolePstm.setInt(1, id);
                    usergroupRolePstm.setInt(2, roleid);
                    usergroupRolePstm.executeUpdate();
                }
            } finally {
                if (usergroupRolePstm != null) {
                    usergroupRolePstm.close();
                }
            }

        }
        return null;
    }

}
