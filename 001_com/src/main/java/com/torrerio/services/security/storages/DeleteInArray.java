/*
 * Deletes rows whose key appears in an array. The SQL text holds a %s, and call() fills it with
 * one placeholder per element; each subclass then binds the elements with its own typed setter.
 * The statement runs on the connection injected through ConnectionAware.
 */
package com.torrerio.services.security.storages;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.ArrayUtils;

abstract class DeleteInArray<T> extends ConnectionAware<Void> {

    /**
     * Copied at construction, so later changes to the caller's array do not change what is
     * deleted.
     */
    private T[] conditions;

    private String deleteSql;

    DeleteInArray(String delSql, T[] inConditions) {
        this.deleteSql = delSql;
        this.conditions = ArrayUtils.clone(inConditions);
    }

    @Override
    public Void call() throws SQLException {
        PreparedStatement statement = null;
        try {
            // For example, three conditions make buildPlaceholders(3) supply placeholders for
            // three parameters, which the loop binds at indexes 1, 2 and 3.
            statement = connection.prepareStatement(String.format(deleteSql,
                    UpdateableSQLiteRealmUtil.buildPlaceholders(conditions.length)));
            // 设置参数
            for (int i = 0; i < conditions.length; i++) {
                set(statement, i + 1, conditions[i]);
            }
            statement.executeUpdate();
        } finally {
            // Closed in finally, so a failed update does not leave the statement open.
            if (statement != null) {
                statement.close();
            }
        }

        return null;
    }

    protected abstract void set(PreparedStatement pstm, int index, T t) throws SQLException;
}
