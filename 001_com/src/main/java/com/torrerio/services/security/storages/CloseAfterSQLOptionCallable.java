/*
 * Subclasses implement runQuery and use getStatement and then query. These store the statement and
 * result set in fields, so call() can close both in finally, even when runQuery throws.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.util.SQLiteUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs a query and closes its statement and result set afterwards.
 */
abstract class CloseAfterSQLOptionCallable<T> extends ConnectionAware<T> {
    /**
     * getStatement or query replaces these fields each time it is called, and call() closes only
     * what the fields hold at the end.
     */
    protected PreparedStatement statement;
    protected ResultSet resultSet;

    @Override
    public T call() throws SQLException {
        try {
            return runQuery();
        } finally {
            SQLiteUtil.closeQuietly(resultSet, statement, null);
        }
    }

    abstract T runQuery() throws SQLException;

    protected PreparedStatement getStatement(String sql) throws SQLException {
        statement = connection.prepareStatement(sql);
        return statement;
    }

    /**
     * getStatement must be called first, because query executes whatever statement the field
     * currently holds.
     */
    protected ResultSet query() throws SQLException {
        resultSet = statement.executeQuery();
        return resultSet;
    }
}
