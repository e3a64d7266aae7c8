/*
 * Inserts a user group's name and description into usergroups and returns the generated key as its
 * id. The statement is closed quietly in finally, even when the insert fails.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 添加用户组
 */
class AddUserGroupCallable extends UserGroupCallable {

    AddUserGroupCallable(UserGroup userGroup) {
        super(userGroup);
    }

    /**
     * 插入用户组
     * @return  id
     * @throws SQLException
     */
    @Override
    protected int getUserGroupId() throws SQLException {
        // Declared outside the try block so that the finally block can reach it.
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(
                    "insert into usergroups(name,description) values(?,?);"
                    , Statement.RETURN_GENERATED_KEYS);
            statement.setString(1, userGroup.name);
            statement.setString(2, userGroup.description);
            statement.executeUpdate();
            // The id comes from the key the insert generated, read through
            // UpdateableSQLiteRealmUtil.
            return UpdateableSQLiteRealmUtil.getGeneratedKeyId(statement);
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }
    }
}
