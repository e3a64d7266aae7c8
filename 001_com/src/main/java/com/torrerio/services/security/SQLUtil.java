/*
 * Reads the first column of each remaining row of a result set into a list or array of strings,
 * without closing the result set.
 */
package com.torrerio.services.security;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

final class SQLUtil {
	
	private SQLUtil() {
		// not to be initiated.
	}

	static String[] toStringArray(ResultSet rs) throws SQLException {
		List<String> list = readStrings(rs);
		return list.toArray(new String[list.size()]);
	}
	
	static List<String> readStrings(ResultSet rs) throws SQLException {
		List<String> list = new LinkedList<String>();
		while (rs.next()) {
			// SQL NULL becomes a null entry.
			list.add(rs.getString(1));
		}
		return list;
	}

}
