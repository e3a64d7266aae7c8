/*
 * String variant of the array delete, binding each name with setString at the one-based index that
 * DeleteInArray.call passes.
 */
package com.torrerio.services.security.storages;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 删除数组中的名称的动作
 */
class DeleteInStringArray extends DeleteInArray<String> {

    DeleteInStringArray(String delSql, String[] inConditions) {
        super(delSql, inConditions);
    }

    @Override
    protected void set(PreparedStatement pstm, int index, String name) throws SQLException {
        pstm.setString(index, name);
    }
}
