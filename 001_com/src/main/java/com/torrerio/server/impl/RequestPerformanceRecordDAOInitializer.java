/*
 * Creates the requests and invocationInfos tables on a connection when they do not yet exist, so
 * opening an existing database file keeps its rows. invocationInfos refers to requests through
 * requestid with cascade delete.
 */
package com.torrerio.server.impl;

import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 初始化内嵌数据库
 */
public class RequestPerformanceRecordDAOInitializer {

	private static final String CREATE_REQUESTS_TABLE_SQL = "create table requests( "
			+ " 'id' integer primary key autoincrement not null, "
			+ " 'request' text not null, "
			+ " 'infocount'  integer not null, "
			+ "'createTime' integer not null);";

	private static final String CREATE_INVOCATION_INFOS_TABLE_SQL = "create table invocationInfos( "
			+ " 'id' integer primary key autoincrement not null, "
			+ " 'requestid' integer not null, "
			+ " 'cost' integer not null, "
			+ " 'methodDescription' text not null, "
			+ " 'error' integer not null, "
			+ "'invokeIndex' integer not null, "
			+ "foreign key ('requestid') references 'requests' ('id') on delete cascade );";

	public static boolean init(Connection connection) throws SQLException {
		if (connection == null) {

			// A null connection is reported as false instead of an exception; every other path
			// returns true or throws.
			return false;
		}

		Statement statement = connection.createStatement();
		try {
			// Each table is checked separately, so a file holding only one of the two gets the
			// other added.
			if (!SQLiteUtil.isTableExisted(connection, "requests")) {
				statement.executeUpdate(CREATE_REQUESTS_TABLE_SQL);
			}

			if (!SQLiteUtil.isTableExisted(connection, "invocationInfos")) {
				statement.executeUpdate(CREATE_INVOCATION_INFOS_TABLE_SQL);
			}
		} finally {
			if(statement!=null){
				statement.close();
			}
		}

		return true;
	}

}
