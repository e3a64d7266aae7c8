/*
 * Stand-in for GeoTools (GT 19 era) JDBC data stores, which no reachable registry serves. Written
 * from the server's callers: tables are read and written through JDBC (the PostgreSQL driver for
 * PostGIS, sqlite-jdbc for GeoPackage); queries are evaluated on the rows read.
 */
package org.geotools.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/** Connections from DriverManager to one JDBC URL with one user. */
public class SimpleDataSource implements DataSource {
	private final String url;
	private final String user;
	private final String password;

	public SimpleDataSource(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return user == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, password);
	}

	@Override
	public Connection getConnection(String username, String pass) throws SQLException {
		return DriverManager.getConnection(url, username, pass);
	}

	@Override
	public PrintWriter getLogWriter() {
		return null;
	}

	@Override
	public void setLogWriter(PrintWriter out) {
	}

	@Override
	public void setLoginTimeout(int seconds) {
		DriverManager.setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() {
		return DriverManager.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
