/*
 * Integer variant of the array delete; each id is bound with setInt, so a null element fails when
 * it is unboxed.
 */
package com.torrerio.services.security.storages;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 删除数组中的id的动作
 */
class DeleteInIntArray extends DeleteInArray<Integer> {

    DeleteInIntArray(String delSql, Integer[] inConditions) {
        super(delSql, inConditions);
    }

    @Override
    protected void set(PreparedStatement pstm, int index, Integer id) throws SQLException {
        pstm.setInt(index, id);
    }
}
