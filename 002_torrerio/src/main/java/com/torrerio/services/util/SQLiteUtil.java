/*
 * Static helpers for SQLite over JDBC: lazy driver registration, connection creation, statement
 * execution, metadata checks, resource closing and path conversion. Every getConnection overload
 * ends in the one that takes a SQLiteConfig, which first calls loadSQLite so the driver is
 * registered once per load state. deregisterDriver resets that state, so the next connection
 * registers the driver again. Most failures are logged with localized ResourceManager messages and
 * reported as null, 0 or false rather than thrown, so callers must check those values. Callers own
 * the connections and result sets returned to them and release them with the close overloads.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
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

public final class SQLiteUtil {
    /**
     * Message keys looked up in the ResourceManager bundle, not the message texts themselves.
     */
    private static final String CLOSE_CONN_FAILED = "CLOSE_CONN_FAILED";
    private static final String GET_METADATA_FAILED = "GET_METADATA_FAILED";
    private static final String LOAD_SQLITE_FAILED = "LOAD_SQLITE_FAILED";
    private static final String GET_CONNECTION_FAILED = "GET_CONNECTION_FAILED";
    private static final String EXECUTE_QUERY_FAILED = "EXECUTE_QUERY_FAILED";
    private static final String EXECUTE_UPDATE_FAILED = "EXECUTE_UPDATE_FAILED";
    private static final String SQLITE_JDBC_CLASS = "org.sqlite.JDBC";
    /**
     * Joined with '/' to every path in getConnection and convertRelativePath.
     */
    public static final String PREFIX = "jdbc:sqlite:";
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.util.SqlLiteResource");
    /**
     * volatile so that the unsynchronized read in loadSQLite sees a value written by another
     * thread under loadLock.
     */
    private static volatile boolean sqliteLoaded = false;
    private static Object loadLock = new Object();
    private static LocLogger logger = LogUtil.getLocLogger(SQLiteUtil.class, resourceManager);
    
    private SQLiteUtil() {};
    
    public static boolean loadSQLite() {
        // The fast path skips the lock once loading has succeeded; a failed load leaves the flag
        // false, so each later call tries again.
        return sqliteLoaded || ensureSqliteLoaded();
    }
    
    private static boolean ensureSqliteLoaded() {
        boolean loaded = false;
        synchronized (loadLock) {
            // Checked again under the lock so that concurrent first callers load the driver only
            // once.
            if (!sqliteLoaded) {
                sqliteLoaded = loadDriver();
            }
            loaded = sqliteLoaded;
        }
        return loaded;
    }
    
    /**
     * 加载SQLITE JDBC的驱动。
     */
    private static boolean loadDriver() {
        try {
            
            String osName = System.getProperty("os.name").toLowerCase();
            String osVersion = System.getProperty("os.version").toLowerCase();
            
            if(osName.contains("linux")) {
                // On Linux hosts whose os.version contains this exact string, pure-Java mode is
                // requested before the driver class is loaded.
                if(osVersion.contains("2.6.16.60-0.21-smp")) {
                    System.setProperty("sqlite.purejava", "true");
                }
            }
            // Loading the class normally registers the driver through its static initializer. The
            // lookup below covers the case where it is not registered, such as after
            // deregisterDriver, by registering a new instance.
            Class.forName(SQLITE_JDBC_CLASS);
            if(findSqliteDriver() != null) {
                return true;
            }
            try {
                DriverManager.registerDriver(new JDBC());
                return true;
            } catch (SQLException e) {
                logger.error(Tool.getExceptionMsg(resourceManager.getMessage(LOAD_SQLITE_FAILED), e));
            }
            return false;
        } catch (ClassNotFoundException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(LOAD_SQLITE_FAILED), e));
            return false;
        }
    }
    
    /**
     * 获取可读可写的链接
     * @param dbURL  路径
     * @return 链接
     */
    public static Connection getConnection(String dbURL) {
        // Read-write with auto-commit off; in that mode executeUpdate and executeUpdateString
        // commit on their own.
        return getConnection(dbURL, false, false);
    }
    
    /**
     * 获取链接
     * @param readOnly  数据库是否为只读模式
     */
    public static Connection getConnection(String dbURL, boolean readOnly) {
        // Unlike the single-argument overload, this one turns auto-commit on.
        return getConnection(dbURL, readOnly, true);
    }
    
    
    /**
     * 获取链接
     * @param readOnly  数据库是否为只读模式
     * @param autoCommit  是否自动提交
     */
    public static Connection getConnection(String dbURL, boolean readOnly, boolean autoCommit) {
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(readOnly);
        return getConnection(dbURL, autoCommit, config);
    }
    
    /**
     * 获取链接
     * @param autoCommit  是否自动提交
     */
    public static Connection getConnection(String dbURL, boolean autoCommit, SQLiteConfig config) {
        // A failed driver load is only logged; DriverManager then fails below and null is
        // returned.
        loadSQLite();
        Connection conn = null;
        String path = dbURL;
        if (path == null || path.isEmpty()) {
            // Default relative location used when no path is given.
            path = "../sqlite";
        }
        try {
            // The URL is PREFIX, then '/', then the trimmed path, e.g. "data/a.db" gives
            // "jdbc:sqlite:/data/a.db". The SQLiteConfig properties carry the read-only flag.
            conn = DriverManager.getConnection(PREFIX + '/' + path.trim(), config.toProperties());
            conn.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            // On failure conn stays null, so callers must check it before use.
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(GET_CONNECTION_FAILED), e));
        }
        return conn;
    }


    /**
     * 执行SQL查询
     */
    public static ResultSet executeQuery(Connection conn, String sqlStr) {
        ResultSet rs = null;
        Statement stmt = null;
        try {
            if (conn != null && !conn.isClosed()) {
                // Forward-only, read-only cursor.
                stmt = conn.createStatement(
                        ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);
                rs = stmt.executeQuery(sqlStr);
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(EXECUTE_QUERY_FAILED) + sqlStr, e));
        }
        // On success the Statement stays open behind the returned ResultSet, and the caller owns
        // both. On failure, or on a null or closed connection, the statement is closed here and
        // null is returned.
        if (rs == null) {
            close(stmt);
            return null;
        } else {
            return rs;
        }
    }

    /**
     * 更新
     * @return 受影响的行数
     */
    public static int executeUpdate(Connection conn, String sqlStr) {
        Statement stmt = null;
        int line = 0;
        try {
            if (conn != null && !conn.isClosed()) {
                stmt = conn.createStatement();
                line = stmt.executeUpdate(sqlStr);
                // Commits only in manual-commit mode; with auto-commit on, the driver has already
                // committed.
                if (!conn.getAutoCommit()) { conn.commit(); }
            }
        } catch (SQLException e) {
            logger.error(resourceManager.getMessage(EXECUTE_UPDATE_FAILED) + sqlStr);
            // A failure returns 0, the same value as an update that changed no rows; the finally
            // block still closes the statement.
            return 0;
        } finally {
            close(stmt);
        }
        return line;
    }

    /**
     * 更新
     */
    public static boolean executeUpdateString(Connection conn, String sqlStr, String[] params) {
        boolean result = true;
        PreparedStatement pstmt = null;
        // With null or empty params nothing is executed and true is returned.
        if (params != null && params.length > 0) {
            try {
                pstmt = conn.prepareStatement(sqlStr);
                if (pstmt != null) {
                    for (int i = 0; i < params.length; i++) {
                        // JDBC parameter indexes start at 1.
                        pstmt.setString(i + 1, params[i]);
                    }
                    pstmt.executeUpdate();
                }
                if (!conn.getAutoCommit()) { conn.commit(); }
            } catch (SQLException e) {
                logger.error(Tool.getExceptionMsg(resourceManager.getMessage(EXECUTE_UPDATE_FAILED) + sqlStr, e));
                result = false;
            } finally {
            	close(pstmt);
            }
        }
        return result;
    }
    
    /**
     * 判断表是否存在
     * @param conn 链接
     * @param tableName 表名
     * @return 库中存在此表则返回true
     */
    public static boolean isTableExisted(Connection conn, String tableName) {
        ResultSet rs = null;
        boolean result = false;
        try {
            if (conn != null && !conn.isClosed()) {
                // tableName is a metadata pattern, so '_' and '%' in it act as wildcards; any
                // matching row gives true.
                rs = conn.getMetaData().getTables(null, null, tableName, null);
                if (rs.next()) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            logger.error(resourceManager.getMessage(GET_METADATA_FAILED));
            return false;
        }finally{
            try {
                close(rs);
            } finally{
                // The nested finally makes the commit run even if closing the result set throws.
                commitQuietly(conn);
            }
        }
        return result;
    }
    /**
     * 提交(不会抛出异常)
     */
    public static void commitQuietly(Connection c) {
        if (c == null) {
            return;
        }
        try {
            // Only manual-commit connections are committed; commit errors are logged at debug
            // level and then dropped.
            if (c.getAutoCommit() == false) {
                c.commit();
            }
        } catch (SQLException e) {
            logger.debug(e.getMessage(),e);
        }
    }
    
    /**
     * 判断字段是否存在
     * @param conn 链接
     * @param tableName 表名
     * @param columnName 列名
     * @return 表和列都存在返回true，否则为false
     */
    public static boolean isColumnExisted(Connection conn, String tableName, String columnName) {
        ResultSet rs = null;
        boolean result = false;
        try {
            if (conn != null && !conn.isClosed()) {
                // Both names are metadata patterns; the first matching column row is enough.
                rs = conn.getMetaData().getColumns(null, null, tableName, columnName);
                if (rs.next()) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            logger.error(resourceManager.getMessage(GET_METADATA_FAILED));
            return false;
        }finally{
            try {
                close(rs);
            } finally{
                commitQuietly(conn);
            }
        }
        return result;
    }
    
    /**
     * 关闭数据库链接
     */
    public static void close(Connection conn) {
        if(conn == null){
        	return;
        }
        try {
            // Connections that are already closed are skipped without error.
            if(conn.isClosed()){
            	return;
            }
            conn.close();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(CLOSE_CONN_FAILED), e));
        }
    }

    
    /**
     * 关闭结果集
     */
    public static void close(ResultSet rs) {
    	try {
	        if(rs != null){
	        	rs.close();
	        }
    	} catch (SQLException e) {
    		logger.error(Tool.getExceptionMsg("Failed to close Resultset!", e));
    	}
    }
    
    /**
     * 关闭SQLite链接
     */
    public static void close(ResultSet rs, Statement st, Connection conn){
    	// The nested finally blocks close the result set, then the statement, then the connection,
    	// and each close still runs if an earlier one throws an unchecked exception.
    	try{
    		close(rs);
    	}finally{
    		try{
    			close(st);
    		}finally{
    			close(conn);
    		}
    	}
    }
    
    /**
     * 关闭SQL执行器
     */
    public static void close(Statement st) {
    	try {
	        if(st != null){
	        	st.close();
	        }
    	} catch (SQLException e) {
    		logger.error(Tool.getExceptionMsg("Failed to close Statement!", e));
    	}
    }
    
    /**
     * 关闭预处理对象
     */
    public static void close(PreparedStatement pstmt){
    	try {
	        if(pstmt != null){
	        	pstmt.close();
	        }
    	} catch (SQLException e) {
    		logger.error(Tool.getExceptionMsg("Failed to close PreparedStatement!", e));
    	}
    }
    
    /**
     * 去注册sqlite jdbc
     */
    public static void deregisterDriver(){
        Driver driver = findSqliteDriver();
        if(driver != null){
            try {
                DriverManager.deregisterDriver(driver);
            } catch (SQLException e) {
                logger.error("Exception caught while deregistering the JDBC drivers");
            }
        }
        // Reset even when no driver was found, so the next loadSQLite runs loadDriver again.
        sqliteLoaded = false;
    }
    
    private static Driver findSqliteDriver() {
        // Matched by exact class name, so only a driver of class org.sqlite.JDBC counts.
        Enumeration<Driver> drivers = DriverManager.getDrivers();
        while(drivers.hasMoreElements()){
            Driver driver = drivers.nextElement();
            String kindOf = driver.getClass().getName();
            if(kindOf.equals(SQLITE_JDBC_CLASS)){
                return driver;
            }
        }
        return null;
    }
    
    /**
     * 转换相对路径。
     */
    public static String convertRelativePath(String dbURL) {
        String afterPath = dbURL;
        // URLs without the prefix are returned unchanged.
        int index = dbURL.indexOf(PREFIX);
        if (index != -1) {
            String dbFilePath = dbURL.substring(index + PREFIX.length());
            // The part after the prefix is resolved through Tool.getApplicationPath, and its
            // parent directory is created if missing; a failure to create it surfaces as
            // IllegalStateException.
            dbFilePath = Tool.getApplicationPath(dbFilePath);
            File dir = new File(dbFilePath).getParentFile();
            if (!dir.exists()) {
                try {
                    FileUtils.forceMkdir(dir);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Rebuilt in the same PREFIX + '/' form that getConnection produces.
            afterPath = PREFIX + '/' + dbFilePath;
        }
        return afterPath;
    }
}
