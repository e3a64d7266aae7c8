/*
 * Loads and registers the SQLite JDBC driver once per process and opens connections to SQLite
 * files through DriverManager. It also wraps querying, updating, existence checks, committing and
 * closing, so that SQLExceptions are logged or swallowed instead of thrown. Each getConnection
 * overload ends in the one taking a SQLiteConfig, which calls loadSQLite first, so callers need
 * not register the driver themselves. Failures come back as null, 0 or false, logged with messages
 * looked up by key in the SqlLiteResource bundle. The volatile loaded flag is shared state: the
 * first successful registration sets it, and deregisterDriver clears it so the next connection
 * registers again.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.sqlite.JDBC;
import org.sqlite.SQLiteConfig;

/**
 * @name 用于加载sqlite数据库.
 */
public final class SQLiteUtil {

	/**
	 * JDBC URL prefix; getConnection puts a "/" after it, and convertRelativePath strips it off
	 * and adds it back with a "/".
	 */
	public static final String PREFIX = "jdbc:sqlite:";
	/**
	 * Keys for messages looked up in the SqlLiteResource bundle when logging failures.
	 */
	private static final String closeConnFailedKey = "CLOSE_CONN_FAILED";
	private static final String getMetadataFailedKey = "GET_METADATA_FAILED";
	private static final String loadSqliteFailedKey = "LOAD_SQLITE_FAILED";
	private static final String getConnectionFailedKey = "GET_CONNECTION_FAILED";
	private static final String executeQueryFailedKey = "EXECUTE_QUERY_FAILED";
	/**
	 * Used by executeUpdate, executeUpdateString and executeUpdateNoNeedCommit, with the failing
	 * SQL appended to the message.
	 */
	public static final String EXECUTE_UPDATE_FAILED = "EXECUTE_UPDATE_FAILED";
	/**
	 * Used both to load the driver class and to pick the SQLite driver out of DriverManager's
	 * registered drivers by exact class name.
	 */
	private static final String sqliteDriverClassName = "org.sqlite.JDBC";
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.util.SqlLiteResource");
	private static final LocLogger logger = LogUtil.getLocLogger(SQLiteUtil.class, resourceManager);
	/**
	 * Guards the check-and-register step in loadSQLiteOnce.
	 */
	private final static Object lock = new Object();
	/**
	 * When os.name contains "linux" and os.version contains this text, registerSQLiteDriver sets
	 * sqlite.purejava to true before loading the driver.
	 */
	public static final String LINUX_OS_V2616 = "2.6.16.60-0.21-smp";
	public static final int SQLITE_PAGE_SIXE = 32768;
	/**
	 * Volatile so the unlocked fast path in loadSQLite sees a value written under the lock.
	 */
	private static volatile boolean loaded = false;

	private SQLiteUtil() {
		// do nothing
	}

	/**
	 * Returns true without locking once loaded; otherwise it takes the lock. A false result leaves
	 * loaded false, so a later call tries again.
	 */
	public static boolean loadSQLite() {
		return loaded || loadSQLiteOnce();
	}

	private static boolean loadSQLiteOnce() {
		synchronized (lock) {
			if (!loaded) {
				// Checked again inside the lock so two threads that both missed the fast path
				// register only once.
				loaded = registerSQLiteDriver();
			}
			return loaded;
		}
	}

	private static boolean registerSQLiteDriver() {
		try {
			String os = System.getProperty("os.name").toLowerCase();
			String osv = System.getProperty("os.version").toLowerCase();
			// Set before the driver class is loaded below.
			if (os.contains("linux") && osv.contains(LINUX_OS_V2616)) {
				System.setProperty("sqlite.purejava", "true");
			}
			// Class initialization runs only once per class loader, so after deregisterDriver this
			// line registers nothing new; the explicit registerDriver below covers that case.
			Class.forName(sqliteDriverClassName);

			// Already registered, by the class loading above or earlier, so no second instance is
			// added.
			if (findSQLiteDriver() != null) {
				return true;
			}
			try {
				DriverManager.registerDriver(new JDBC());
				return true;
			} catch (SQLException e) {
				logger.error(Tool.getExceptionMsg(resourceManager.getMessage(loadSqliteFailedKey), e));
			}
		} catch (ClassNotFoundException e) {
			logger.error(Tool.getExceptionMsg(resourceManager.getMessage(loadSqliteFailedKey), e));
		}
		return false;
	}

	/**
	 * @param path sqlite数据库文件名.
	 * @return 数据库连接对象Connection.
	 */
	public static Connection getConnection(String path) {
		// Read-write with auto-commit off; note the two-argument overload turns auto-commit on.
		return getConnection(path, false, false);
	}

	/**
	 * 获取数据库连接.
	 *
	 * @param path     sqlite数据库文件名.
	 * @param readOnly 是否只读模式
	 * @return typed Connection.
	 */
	public static Connection getConnection(String path, boolean readOnly) {
		return getConnection(path, readOnly, true);
	}

	/**
	 * 获取数据库连接.
	 *
	 * @param path        sqlite数据库文件名.
	 * @param readOnly    是否只读模式
	 * @param autoCommit  是否自动提交
	 * @return Connection.
	 */
	public static Connection getConnection(String path, boolean readOnly, boolean autoCommit) {
		// Only read-only is set; every other setting keeps the SQLiteConfig default.
		SQLiteConfig sqLiteConfig = new SQLiteConfig();
		sqLiteConfig.setReadOnly(readOnly);
		return getConnection(path, autoCommit, sqLiteConfig);
	}

	/**
	 * 获取数据库连接.
	 *
	 * @param path       sqlite数据库文件名.
	 * @param autoCommit 是否自动提交
	 * @param userConfig 指定的用户配置参数
	 * @return typed Connection.
	 */
	public static Connection getConnection(String path, boolean autoCommit, SQLiteConfig userConfig) {
		// Result ignored; if the driver is not registered, DriverManager.getConnection throws, and
		// the catch below returns null.
		loadSQLite();
		Connection conn = null;
		String tmp = path;
		try {
			// A null or empty path falls back to "../sqlite"; a whitespace-only path passes this
			// check and trims to empty.
			if (tmp == null || tmp.isEmpty()) {
				tmp = "../sqlite";
			}
			// The trim happens after the empty check, e.g. " data/a.db " gives
			// "jdbc:sqlite:/data/a.db".
			conn = DriverManager.getConnection(PREFIX + "/" + tmp.trim(), userConfig.toProperties());
			conn.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resourceManager.getMessage(getConnectionFailedKey), e));
		}
		// Null when opening failed; otherwise the caller owns the connection and must close it.
		return conn;
	}

	/**
	 * 执行查询语句.
	 *
	 * @param sql SQL
	 * @return typed ResultSet
	 */
	public static ResultSet executeQuery(Connection conn, String sql) {
		// A null or closed connection and a failed query all return null, so callers cannot tell
		// these cases apart.
		if (conn == null) {
			return null;
		}
		ResultSet result = null;
		Statement st = null;
		try {
			if (!conn.isClosed()) {
				st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				result = st.executeQuery(sql);
			}
		} catch (SQLException e) {
			// The SQL text is appended to the looked-up message.
			logger.error(Tool.getExceptionMsg(resourceManager.getMessage(executeQueryFailedKey) + sql, e));
			return null;
		} finally {
			// On success the Statement is left open, because closing a Statement closes its
			// ResultSet; it is closed here only when no result escapes.
			if (result == null) {
				SQLiteUtil.closeQuietly(st);
			}
		}
		return result;
	}

	/**
	 * 更新数据库.
	 *
	 * @param sql SQL
	 * @return 成功返回更新数
	 */
	public static int executeUpdate(Connection conn, String sql) {
		// With commitQuietly false, a failed update commits nothing here.
		return executeUpdate(conn, sql, false);
	}

	/**
	 * Commits after the update unless the connection is in auto-commit mode. With commitQuietly
	 * set, a failure still commits any pending work.
	 */
	public static int executeUpdate(Connection conn, String sql, boolean commitQuietly) {
		Statement st = null;
		// Stays 0 for a null or closed connection and on failure, so 0 does not distinguish
		// failure from zero affected rows.
		int ret = 0;
		try {
			if (conn != null && !conn.isClosed()) {
				st = conn.createStatement();
				ret = st.executeUpdate(sql);
				// In manual-commit mode this commits everything pending on the connection, not
				// just this statement.
				if (!conn.getAutoCommit()) {
					conn.commit();
				}
			}
		} catch (SQLException e) {
			logger.error(resourceManager.getMessage(EXECUTE_UPDATE_FAILED) + sql, e);
			ret = 0;
			if (commitQuietly) {
				SQLiteUtil.commitQuietly(conn);
			}
		} finally {
			// Always closed, since no ResultSet leaves this method.
			SQLiteUtil.closeQuietly(st);
		}
		return ret;
	}

	/**
	 * PreparedStatement的组装sql语句,把对应的sql各个?的值.
	 *
	 * @param values String[]
	 */
	public static boolean executeUpdateString(Connection conn, String sql, String[] values) {
		boolean bRet = true;
		// Null or empty values return true without running the SQL at all, so a statement without
		// placeholders is never executed here.
		if (values == null || values.length == 0) {
			return bRet;
		}
		PreparedStatement pst = null;
		try {
			pst = conn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				String strValue = values[i];
				// JDBC parameters are 1-based: for values {"a","b"}, "a" binds the first ? and "b"
				// the second.
				pst.setString(i + 1, strValue);
			}
			pst.executeUpdate();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resourceManager.getMessage(EXECUTE_UPDATE_FAILED) + sql, e));
			// On failure nothing is committed and the statement is still closed in finally.
			bRet = false;
		} finally {
			SQLiteUtil.closeQuietly(pst);
		}
		return bRet;
	}

	/**
	 * 判断是否存在表.
	 */
	public static boolean isTableExisted(Connection conn, String tableName) {
		return checkExists(conn, tableName, null);
	}

	public static boolean isColumnExisted(Connection conn, String tableName, String columnName) {
		// A null column would turn checkExists into a table check, so it is rejected here.
		if (columnName == null) {
			throw new IllegalArgumentException("columnName null");
		}
		return checkExists(conn, tableName, columnName);
	}

	/**
	 * A null columnName checks for the table, otherwise for the column; a null or closed
	 * connection or any SQLException yields false. The caller's transaction is left open.
	 */
	private static boolean checkExists(Connection conn, String tableName, String columnName) {
		boolean bRet = false;
		ResultSet rs = null;
		try {
			if (conn != null && !conn.isClosed()) {
				DatabaseMetaData meta = conn.getMetaData();
				if (columnName != null) {
					// Table and column names are metadata patterns, so "%" and "_" match as
					// wildcards.
					rs = meta.getColumns(null, null, tableName, columnName);
				} else {
					rs = meta.getTables(null, null, tableName, null);
				}
				// True when at least one matching metadata row exists.
				bRet = rs.next();
			}
		} catch (SQLException e) {
			// Failures are not logged.
			bRet = false;
		} finally {
			// Only the metadata ResultSet is closed; the connection stays with the caller.
			closeQuietly(rs, null);
		}
		return bRet;
	}

	/**
	 * Commits only in manual-commit mode; a failure is logged at debug level and not rethrown.
	 */
	public static void commitQuietly(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (SQLException e) {
			logger.debug(e.getMessage(), e);
		}
	}

	/**
	 * 关闭连接对象.
	 *
	 * @param conn Connection
	 */
	public static void close(Connection conn) {
		// Unlike closeQuietly, this skips an already-closed connection and logs a failed close as
		// an error.
		if (conn == null) {
			return;
		}
		try {
			if (conn.isClosed()) {
				return;
			}
			conn.close();
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resourceManager.getMessage(closeConnFailedKey), e));
		}
	}

	/**
	 * 关闭resultSet对象.
	 */
	public static void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg("Failed to close Resultset!", e));
		}
	}

	/**
	 * 关闭流对象.
	 *
	 * @param conn Connection
	 * @param st   Statement
	 * @param rs   resultSet
	 */
	@Deprecated
	public static void close(ResultSet rs, Statement st, Connection conn) {
		// Closes in reverse order of creation; each step tolerates null.
		close(rs);
		close(st);
		close(conn);
	}

	public static void closeQuietly(ResultSet rs, Statement st) {
		// Passes a null connection, so the connection is left open.
		closeQuietly(rs, st, null);
	}

	public static void closeQuietly(ResultSet rs, Statement st, Connection conn) {
		closeQuietly(rs);
		closeQuietly(st);
		closeQuietly(conn);
	}

	/**
	 * Any SQLException from close is dropped without logging.
	 */
	public static void closeQuietly(Connection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.close();
		} catch (SQLException e) {
		}
	}

	public static void closeQuietly(Statement st) {
		if (st == null) {
			return;
		}
		try {
			st.close();
		} catch (SQLException e) {
		}
	}

	public static void closeQuietly(ResultSet rs) {
		if (rs == null) {
			return;
		}
		try {
			rs.close();
		} catch (SQLException e) {
		}
	}

	/**
	 * 关闭流对象.
	 *
	 * @param st Statement
	 */
	public static void close(Statement st) {
		if (st == null) {
			return;
		}
		try {
			st.close();
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg("Failed to close Statement!", e));
		}
	}

	/**
	 * 关闭流对象.
	 *
	 * @param ps PreparedStatement
	 */
	@Deprecated
	public static void close(PreparedStatement ps) {
		if (ps == null) {
			return;
		}
		try {
			ps.close();
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg("Failed to close PreparedStatement!", e));
		}
	}

	public static void deregisterDriver() {
		// Looked up by class name because the registered instance may have come from the driver's
		// own class loading.
		Driver d = findSQLiteDriver();
		if (d != null) {
			try {
				DriverManager.deregisterDriver(d);
			} catch (SQLException e) {
				logger.error("Exception caught while deregistering the JDBC drivers", e);
			}
		}
		// Cleared even when no driver was found, so the next loadSQLite runs registerSQLiteDriver
		// again.
		loaded = false;
	}

	/**
	 * @return the SQLite driver.
	 */
	private static Driver findSQLiteDriver() {
		Enumeration<Driver> drivers = DriverManager.getDrivers();
		while (drivers.hasMoreElements()) {
			Driver driver = drivers.nextElement();
			// Exact class-name match, so a subclass of the driver is not found.
			if (driver.getClass().getName().equals(sqliteDriverClassName)) {
				return driver;
			}
		}
		return null;
	}

	/**
	 * A string without the prefix comes back unchanged; otherwise text before the prefix is
	 * dropped. For "jdbc:sqlite:data/x.db" the result is "jdbc:sqlite:/" plus
	 * Tool.getApplicationPath("data/x.db"), after creating that file's parent directory if
	 * missing.
	 */
	public static String convertRelativePath(String urlStr) {
		String connectionStr = urlStr;
		int startIndex = connectionStr.indexOf(PREFIX);
		if (startIndex != -1) {
			connectionStr = connectionStr.substring(startIndex + PREFIX.length());
			connectionStr = Tool.getApplicationPath(connectionStr);

			File tmpFileObj = new File(connectionStr);
			File parentFileObj = tmpFileObj.getParentFile();
			if (!parentFileObj.exists()) {
				try {
					FileUtils.forceMkdir(parentFileObj);
				} catch (IOException e) {
					// A failed directory creation surfaces as an unchecked exception.
					throw new IllegalStateException(e);
				}
			}
			connectionStr = SQLiteUtil.PREFIX + "/" + connectionStr;
		}

		return connectionStr;
	}

	/**
	 * Same as executeUpdate except that it never commits, so the caller ends the transaction.
	 */
	public static int executeUpdateNoNeedCommit(Connection conn, String sql) {
		Statement st = null;
		int ret = 0;
		try {
			if (conn != null && !conn.isClosed()) {
				st = conn.createStatement();
				ret = st.executeUpdate(sql);
			}
		} catch (SQLException e) {
			logger.error(resourceManager.getMessage(EXECUTE_UPDATE_FAILED) + sql, e);
			ret = 0;
		} finally {
			SQLiteUtil.closeQuietly(st);
		}
		return ret;
	}

}
