/*
 * c3p0 hook that runs when a pooled MySQL connection is first acquired. It reads the session
 * sql_mode and, if the mode lists ONLY_FULL_GROUP_BY, sets it again without that entry. The other
 * three callbacks do nothing.
 */
package com.torrerio.iportal.database;

import com.google.common.collect.Lists;
import com.mchange.v2.c3p0.ConnectionCustomizer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取连接后，从会话的 sql_mode 中去除 ONLY_FULL_GROUP_BY
 */
public class MySQLConnectionCustomizer implements ConnectionCustomizer {

	private static final String ONLY_FULL_GROUP_BY_MODE = "ONLY_FULL_GROUP_BY";

	@Override
	public void onAcquire(Connection connection, String parentDataSourceIdentityToken) throws Exception {
		try (Statement statement = connection.createStatement()) {
			String sqlMode = null;
			try (ResultSet sqlModeResult = statement.executeQuery("SELECT @@SESSION.sql_mode;")) {
				if (sqlModeResult.next()) {
					String sqlModeValue = sqlModeResult.getString(1);
					// For example, 'STRICT_TRANS_TABLES,ONLY_FULL_GROUP_BY' is split into two
					// entries, the flag is removed, and the join gives 'STRICT_TRANS_TABLES'.
					if (StringUtils.contains(sqlModeValue, ONLY_FULL_GROUP_BY_MODE)) {
						List<String> list = Lists.newArrayList(StringUtils.split(sqlModeValue, ","));
						list.remove(ONLY_FULL_GROUP_BY_MODE);
						sqlMode = StringUtils.join(list, ',');
					}
				}
			}
			// sqlMode stays null when the mode lacks the flag or the query returns no row, and
			// then no SET is issued.
			if (sqlMode != null) {
				statement.executeUpdate("SET @@SESSION.sql_mode='" + sqlMode + "';");
			}
		}
	}

	@Override
	public void onDestroy(Connection connection, String parentDataSourceIdentityToken) throws Exception {

	}

	@Override
	public void onCheckOut(Connection connection, String parentDataSourceIdentityToken) throws Exception {

	}

	@Override
	public void onCheckIn(Connection connection, String parentDataSourceIdentityToken) throws Exception {

	}

}
