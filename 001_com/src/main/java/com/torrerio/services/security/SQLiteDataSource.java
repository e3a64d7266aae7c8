/*
 * DataSource over the SQLite JDBC driver that hands every caller one shared connection with
 * auto-commit off, opened lazily on the first getConnection. The returned wrapper's close() only
 * logs, so callers can follow the usual close pattern while the real connection stays open until
 * dispose() closes it. The remaining DataSource methods delegate to the inner driver data source.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.ConnectionWrapper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.slf4j.cal10n.LocLogger;
import org.sqlite.SQLiteConfig;

public class SQLiteDataSource implements Disposable, DataSource {

    private org.sqlite.SQLiteDataSource dataSource;
    private volatile Connection rawConnection = null;
    private Connection connection = null;

    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(SQLiteDataSource.class, resourceManager);

    public SQLiteDataSource() {
        // The inner source is set to read-write, with foreign key enforcement turned on for its
        // connections.
        dataSource = new org.sqlite.SQLiteDataSource();
        SQLiteConfig sqliteConfig = new SQLiteConfig();
        sqliteConfig.setReadOnly(false);
        sqliteConfig.enforceForeignKeys(true);
        dataSource.setConfig(sqliteConfig);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return getConnection(null, null);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        openConnection(username, password);
        return connection;
    }

    // 只打开一个共享连接，包装后的连接关闭时不真正关闭
    private synchronized void openConnection(String username, String password) throws SQLException {
        if (connection == null) {
            rawConnection = dataSource.getConnection(username, password);
            rawConnection.setAutoCommit(false);
            connection = new ConnectionWrapper(rawConnection) {

                @Override
                public void close() throws SQLException {
                    logger.debug("Connection close");
                }
            };
        }
    }

    public void setUrl(String url) {
        // Relative paths are converted by SQLiteUtil first. The URL is read when the connection
        // opens, so a change after the first getConnection leaves the shared connection as it is.
        dataSource.setUrl(SQLiteUtil.convertRelativePath(url));
    }

    @Override
    public void dispose() {
        // Reading the volatile field once into a local sees a connection opened on another thread,
        // and uses the same reference for both the null check and the close.
        Connection rawConnection = this.rawConnection;
        if (rawConnection != null) {
            try {
                rawConnection.close();
            } catch (SQLException e) {
                logger.debug(e.getMessage(), e);
            }
        }
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return this.dataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.dataSource.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.dataSource.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return this.dataSource.getLoginTimeout();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return this.dataSource.getParentLogger();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return this.dataSource.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return this.dataSource.isWrapperFor(iface);
    }

}
