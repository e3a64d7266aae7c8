/*
 * Inserts the role's name and description into roles and hands the generated key back to
 * RoleCallable as the role id.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.security.Role;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class AddRoleCallable extends RoleCallable {

    AddRoleCallable(Role role) {
        super(role);
    }

    @Override
    protected int getRoleId() throws SQLException {
        // The statement is prepared before the try block, so finally only runs once it exists. If
        // prepareStatement itself fails, the exception propagates directly.
        PreparedStatement statement = connection.prepareStatement(
                "insert into roles(rolename,description) values(?,?);"
                , Statement.RETURN_GENERATED_KEYS);
        try {
            statement.setString(1, role.name);
            statement.setString(2, role.description);
            statement.executeUpdate();
            return UpdateableSQLiteRealmUtil.getGeneratedKeyId(statement);
        } finally {
            // Uses a plain close, so a failure while closing propagates as SQLException.
            statement.close();
        }
    }

}
