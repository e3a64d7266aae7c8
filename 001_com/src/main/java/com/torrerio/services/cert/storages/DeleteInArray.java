/*
 * Deletes the rows that match a list of values. call formats the SQL template with the placeholder
 * text that BCUpdateableSQLiteRealmUtil.placeholders builds from the value count, binds each value
 * in order through the subclass's set method, runs the update and closes the statement in finally.
 */
package com.torrerio.services.cert.storages;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.ArrayUtils;

abstract class DeleteInArray<T> extends BCConnectionAware<Void> {
    private String sql;
    private T[] conditions;

    DeleteInArray(String delSql, T[] inConditions) {
        sql = delSql;
        // The array is cloned, so later changes to the caller's array do not change what gets
        // bound.
        this.conditions = ArrayUtils.clone(inConditions);
    }

    @Override
    public Void call() throws SQLException {
        PreparedStatement pstm = null;
        try {
            pstm = connection.prepareStatement(String.format(sql, BCUpdateableSQLiteRealmUtil.placeholders(conditions.length)));
            for (int i = 0; i < conditions.length; i++) {
                set(pstm, i + 1, conditions[i]);
            }
            pstm.executeUpdate();
        } finally {
            if (null != pstm) {
                pstm.close();
            }
        }
        return null;
    }

    protected abstract void set(PreparedStatement pstm, int index, T value) throws SQLException;
}
