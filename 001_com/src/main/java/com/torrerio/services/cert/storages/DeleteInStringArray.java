/*
 * Binds each String value with setString at its 1-based position for the array delete.
 */
package com.torrerio.services.cert.storages;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class DeleteInStringArray extends DeleteInArray<String> {
    DeleteInStringArray(String delSql, String[] inConditions) {
        super(delSql, inConditions);
    }

    @Override
    protected void set(PreparedStatement pstm, int index, String value) throws SQLException {
        pstm.setString(index, value);
    }
}
