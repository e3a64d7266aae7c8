/*
 * Reads column 1 of every remaining row of a ResultSet as strings and returns them as a list or an
 * array. The cursor is consumed to its end and not closed here, and SQL NULL values become null
 * elements.
 */
package com.torrerio.services.security.storages;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

final class SQLUtil {
    private SQLUtil() {
    }

    static String[] toStringArray(final ResultSet resultSet) throws SQLException {
        List<String> stringList = getFirstColumnList(resultSet);
        return stringList.toArray(new String[stringList.size()]);
    }

    static List<String> getFirstColumnList(final ResultSet resultSet) throws SQLException {
        List<String> stringList = new LinkedList<String>();
        while(resultSet.next()) {
            stringList.add(resultSet.getString(1));
        }
        return stringList;
    }
}
