/*
 * Command-line tool that deletes every user holding the SYSTEM role from a SQLite security
 * database. main reads the JDBC URL and optional credentials from args, builds a data source
 * through prepare, opens a connection with those credentials, runs one delete, commits, and
 * disposes the data source on every path. A lock-related IllegalStateException is reported on the
 * console instead of being thrown.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.cal10n.LocLogger;

public class PasswordReset {

	private static final String EMPTY = "";

	private static volatile String databaseUrl;
	private static volatile String username = EMPTY;
	private static volatile String password = EMPTY;

	private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(SQLiteDataSource.class, resourceManager);

	/**
	 * 删除指定 security 数据库中 SYSTEM 角色的用户，需要在 Server 未运行时操作
	 *
	 * @param args 目前 args[0] 为 Security数据库的 jdbc url，可以为：
	 *
	 *             1、"jdbc:sqlite:/path/xxx.db"；
	 */
	public static void main(String[] args) throws IllegalStateException, SQLException {
		// With no arguments only the usage text is printed and the database is never opened.
		if (args == null || args.length == 0) {
			System.out.println("Please give me params, like this:");
			System.out.println("java com.torrerio.services.tools.PasswordReset jdbc:sqlite:*.db username password");
			return;
		} else if (args.length < 3) {
			databaseUrl = args[0];
		} else {
			databaseUrl = args[0];
			username = args[1];
			password = args[2];
		}

		SQLiteDataSource dataSource = null;
		try {
			dataSource = prepare(databaseUrl, username, password);
			Connection connection = dataSource.getConnection(username, password);
			Statement statement = null;
			try {
				statement = connection.createStatement();
				// Only users rows are removed; the usernames_rolenames rows that matched the
				// subquery stay in place.
				statement.executeUpdate(
						"delete from users where username in (select username from usernames_rolenames where rolename = 'SYSTEM');");

				connection.commit();
			} finally {
				// Statement and connection are closed whether or not the delete or commit
				// succeeded.
				SQLiteUtil.closeQuietly(null, statement, connection);
			}
		} catch (IllegalStateException e) {
			logger.debug(e.getMessage(), e);
			// Only messages containing "lock" become the shutdown hint; any other
			// IllegalStateException is logged and rethrown.
			if (e.getMessage().contains("lock")) {
				System.out.println("Security database is locked, Please shutdown iServer and Run again.");
			} else {
				throw e;
			}
		} finally {
			// dataSource stays null if prepare threw, in which case there is nothing to dispose.
			if (dataSource != null) {
				dataSource.dispose();
			}
		}
	}

	/**
	 * Only the URL is set here; main passes the credentials later to getConnection.
	 */
	public static SQLiteDataSource prepare(String databaseUrl, String username, String password)
			throws IllegalStateException {

		SQLiteDataSource dataSource = new SQLiteDataSource();
		dataSource.setUrl(databaseUrl);
		return dataSource;
	}

}
