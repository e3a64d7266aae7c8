/*
 * Inserts one user row that ties a username and description to an extended storage id, using bound
 * parameters. The statement is closed quietly in finally whether or not the insert succeeds.
 * Because the type is Void, call always returns null.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/* 增加扩展存储的用户 */
class AddExtendedUserCallable extends ConnectionAware<Void> {
    /**
     * These values are set once in the constructor and bound in order as username, storage id and
     * description.
     */
    private String storageId;
    private String username;
    private String description;

    AddExtendedUserCallable(String storageId, String username, String description) {
        this.storageId = storageId;
        this.username = username;
        this.description = description;
    }

    @Override
    public Void call() throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(
                    "insert into users(username,extendedstorate,description) values(?,?,?);"
                    , Statement.RETURN_GENERATED_KEYS);
            statement.setString(1, username);
            statement.setString(2, storageId);
            statement.setString(3, description);
            statement.executeUpdate();
            UpdateableSQLiteRealmUtil.getGeneratedKeyId(statement);
        } finally {
            SQLiteUtil.closeQuietly(statement);
        }
        return null;
    }
}
